/*
 * List parser that reads an input stream into Service objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.Service;

public interface IListServicesParser extends IListParser<Service> {
}
