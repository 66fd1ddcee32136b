/*
 * Narrows the generic single-item parser contract to DeviceSetting results and adds no methods of
 * its own.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleParser;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

public interface ISettingParser extends ISingleParser<DeviceSetting> {
}
