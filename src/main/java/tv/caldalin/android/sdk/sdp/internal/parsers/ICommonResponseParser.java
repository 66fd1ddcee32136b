/*
 * Single-value parser that reads an input stream into one BasicResponse.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public interface ICommonResponseParser extends ISingleParser<BasicResponse> {
}
