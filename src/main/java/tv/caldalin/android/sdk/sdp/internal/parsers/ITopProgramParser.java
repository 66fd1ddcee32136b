/*
 * List parser that reads an input stream into TopProgram objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.TopProgram;

public interface ITopProgramParser extends IListParser<TopProgram> {
}
