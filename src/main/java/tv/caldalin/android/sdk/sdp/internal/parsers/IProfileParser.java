/*
 * List parser that reads an input stream into Profile objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.Profile;

public interface IProfileParser extends IListParser<Profile> {
}
