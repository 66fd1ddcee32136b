/*
 * Declares one lookup returning a DeviceSetting; note that the value argument comes before the
 * key.
 */
package tv.caldalin.android.sdk.sdp.dao;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

public interface ISettingDAO {
    DeviceSetting getDeviceSettings(String value, String key) throws SdkException;
}
