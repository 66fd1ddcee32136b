/*
 * List parser that reads an input stream into Device objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.Device;

public interface IDeviceParser extends IListParser<Device> {
}
