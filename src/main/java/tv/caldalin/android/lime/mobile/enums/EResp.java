/*
 * Carries a result code with an optional message that can be passed between Android components as
 * a Parcelable.
 */
package tv.caldalin.android.lime.mobile.enums;

import android.os.Parcel;
import android.os.Parcelable;

public class EResp implements Parcelable {

    /**
     * A resp value of -1 means an error.
     */
    public static final int ERROR = -1;
    private String mes = null;
    private int resp = ERROR;

    public EResp(int resp) {
        this.resp = resp;
    }

    public EResp(int resp, String mes) {
        this.resp = resp;
        this.mes = mes;
    }

    /**
     * Reads in the same order writeToParcel writes, string first and then int; if the two orders
     * differ, the fields are restored wrongly.
     */
    protected EResp(Parcel in) {
        mes = in.readString();
        resp = in.readInt();
    }

    public int getResp() {
        return resp;
    }

    public String getMes() {
        return mes;
    }

    /**
     * Used by Android to rebuild instances from a Parcel via the protected constructor.
     */
    public static final Creator<EResp> CREATOR = new Creator<EResp>() {
        @Override
        public EResp createFromParcel(Parcel in) {
            return new EResp(in);
        }

        @Override
        public EResp[] newArray(int size) {
            return new EResp[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mes);
        dest.writeInt(resp);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
