/*
 * List parser that reads an input stream into RecomContent objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.RecomContent;

public interface IRecomContentParser extends IListParser<RecomContent> {
}
