/*
 * Loads the device list from DeviceWorker in the background. loadInBackgroundCustom only delegates
 * to the public loadDevices, which can also be called directly to get the same list on the calling
 * thread.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.DeviceWorker;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.Device;

public class DeviceLocalLoader extends BaseAsyncTaskLoader<List<Device>> {

  public DeviceLocalLoader(Context context) {
    super(context);
  }

  @Override
  public List<Device> loadInBackgroundCustom() throws Exception {
    return loadDevices();
  }

  public List<Device> loadDevices() {
    return DeviceWorker.getDeviceList();
  }


}
