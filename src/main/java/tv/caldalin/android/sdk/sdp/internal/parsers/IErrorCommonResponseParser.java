/*
 * Single-value parser that reads an error body into one BasicResponse.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public interface IErrorCommonResponseParser extends ISingleParser<BasicResponse> {
}
