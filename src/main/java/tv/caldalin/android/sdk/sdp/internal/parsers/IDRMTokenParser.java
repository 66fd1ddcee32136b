/*
 * Single-value parser that reads an input stream into one DRMToken.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.DRMToken;

public interface IDRMTokenParser extends ISingleParser<DRMToken> {
}
