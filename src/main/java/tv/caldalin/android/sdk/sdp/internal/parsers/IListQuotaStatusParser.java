/*
 * List parser that reads a stream into QuotaStatus objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;

public interface IListQuotaStatusParser extends IListParser<QuotaStatus> {
}
