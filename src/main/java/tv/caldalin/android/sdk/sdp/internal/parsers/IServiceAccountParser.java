/*
 * Single-value parser that reads an input stream into one ServiceAccount.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

public interface IServiceAccountParser extends ISingleParser<ServiceAccount> {
}
