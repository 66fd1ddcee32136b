/*
 * Background loader that fetches the multi-room device list through the DAO factory held by
 * MetaDataManager.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Device;

public class DeviceLoader extends BaseAsyncTaskLoader<List<Device>> {

    public DeviceLoader(Context context) {
        super(context);
    }
    @Override
    public List<Device> loadInBackgroundCustom() throws Exception {
        return loadDevices();
    }

    /**
     * SdkException is printed and turned into a null result, so callers must expect null as well
     * as a list. Other exceptions propagate.
     */
    public List<Device> loadDevices() {

        try {
            return MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().getDeviceList();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return null;
    }
}
