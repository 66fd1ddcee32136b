/*
 * Mutable holder for a linked device's id, uid, type and terminal name.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;

/**
 * One device linked to the account (multiroom). Serializable, because the device list is kept
 * in preferences as a serialized list.
 */
public class Device implements Serializable {
    /**
     * Default Java serialization writes all four fields. With no serialVersionUID, adding or
     * renaming a field stops lists saved by the earlier class shape from reading back.
     */
    Long id;
    String uid;
    String deviceType;
    String terminalName;

    /**
     * The id can be set, but this class has no getter for it.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }
}
