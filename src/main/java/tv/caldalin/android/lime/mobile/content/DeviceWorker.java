/*
 * Keeps the account's device list serialized in preferences and filters it for callers.
 * loadDevices fetches the list from the multi-room DAO and stores a copy under "key_devices";
 * getDeviceList reads it back, returning an empty list on a missing entry or an IOException. The
 * filtering methods narrow that cached list to TV-type devices, to devices with a saved playback
 * position, or to devices other than this one, and the lookup methods pick a device by uid from a
 * given list.
 */
package tv.caldalin.android.lime.mobile.content;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.utils.ObjectSerializer;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Device;

public class DeviceWorker {

    /**
     * A device counts as playing when a last valid media position is stored for it.
     */
    private static Predicate<Device> isPlayingDevice = new Predicate<Device>() {
        @Override
        public boolean apply(Device device) {
            MediaPositionDomain mediaPositionDomain = MediaPositionDomain.getLastValidPosition(BaseApp.getInstance(), device);
            return mediaPositionDomain != null;
        }
    };

    /**
     *
     * @return list of only playing stb devices or empty list
     */
    public static List<Device> getOnlyPlayingStbDevices() {
        List<Device> vector = new ArrayList<>();
        vector.addAll(Collections2.filter(getStbAndSmartTvDeviceList(), isPlayingDevice));
        return vector;
    }

    public static List<Device> getStbAndSmartTvDeviceList() {
        List<Device> vector = getDeviceList();
        List<Device> retVector = new ArrayList<>();

        Device tempDev = null;

        for (int i = 0; i < vector.size(); i++) {
            tempDev = vector.get(i);

            // Type checks are case sensitive: "STB" may appear anywhere, "SMARTTV" only as a
            // prefix, and "ANDROIDTV" anywhere.
            if (tempDev.getDeviceType().contains("STB")
                    || tempDev.getDeviceType().startsWith("SMARTTV")
                    || tempDev.getDeviceType().contains("ANDROIDTV")) {

                retVector.add(tempDev);
            }
        }
        return retVector;
    }

    /**
     * If Device with certain uid is not exists in vector, a playing device will be first Device or simply null
     *
     * @param  uid
     * @param  vectorTemp
     * @return a Device by uid or first Device in vector
     *         or null
     */
    public static Device getPlayingDevice(String uid, List<Device> vectorTemp) {

        // An empty or null uid skips the search and goes straight to the first-element fallback.
        if (!TextUtils.isEmpty(uid)) {
            Device tempDev = null;

            for (int i = 0; i < vectorTemp.size(); i++) {
                tempDev = vectorTemp.get(i);

                if (tempDev.getUid().equals(uid)) {
                    return tempDev;
                }
            }
        }

        return vectorTemp.size() > 0 ? vectorTemp.get(0) : null;
    }

    public static List<Device> getDeviceList() {
        try {
            // The default is a serialized empty list, so a missing preference deserializes to an
            // empty list instead of failing.
            List<Device> deviceList = (ArrayList<Device>) ObjectSerializer.deserialize(
                    PreferenceUtils.getString("key_devices", ObjectSerializer.serialize(new ArrayList<Device>()))
            );

            if (deviceList == null) {
                deviceList = new ArrayList<>();
            }

            return deviceList;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public static List<Device> loadDevices() {
        List<Device> deviceList = new ArrayList<>();

        try {
            // On an SdkException the empty list from above is kept and still written to
            // preferences, replacing the stored list.
            deviceList = MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().getDeviceList();

        } catch (SdkException e) {
            e.printStackTrace();
        }

        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }

        // putDeviceList takes an ArrayList, so the DAO result is copied into one before saving.
        ArrayList<Device> deviceListToSave = new ArrayList<>(deviceList);

        putDeviceList(deviceListToSave);

        return deviceList;
    }

    public static void putDeviceList(ArrayList<Device> vector) {
        try {

            PreferenceUtils.putString("key_devices", ObjectSerializer.serialize(vector));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<Device> getDeviceListWithoutMe() {
        List<Device> list = new ArrayList<>();
        String currentUid = MetaDataManager.Companion.getInst().getUID();

        List<Device> deviceList = getDeviceList();

        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);

            // The current device is matched by uid ignoring case; every other device is kept.
            if (!currentUid.equalsIgnoreCase(device.getUid())) {
                list.add(device);
            }
        }

        return list;
    }

    public static Device getStbByUid(String uid, boolean onlyPlayingStb) {
        // Chooses among playing devices only or among all TV-type devices, then resolves the uid
        // with the first-device fallback.
        return getPlayingDevice(uid, onlyPlayingStb ? getOnlyPlayingStbDevices() : getStbAndSmartTvDeviceList());
    }

    public static Device getDeviceByUid(String uid, List<Device> vec) {

        // Unlike getPlayingDevice, this returns null instead of a fallback when no uid matches
        // exactly.
        for (int i = 0, size = vec.size(); i < size; i++) {
            Device d = vec.get(i);

            if (d.getUid().equals(uid)) {
                return d;
            }
        }

        return null;
    }
}
