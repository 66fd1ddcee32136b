/*
 * Declares account device calls: linking a device to the account by its unique id and a name,
 * listing Device objects, and unlinking with no arguments. All three declare SdkException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Device;

public interface IMultiRoomDAO {
    BasicResponse linkToAccount(String uniqueDeviceId, String name) throws SdkException;
    List<Device> getDeviceList() throws SdkException;
    BasicResponse unlinkFromAccount() throws SdkException;
}
