/*
 * Keeps a screen height and width as one JSON string under "data" in the private "screen_size"
 * shared preferences file, and can also carry the pair through a Parcel. fromPreferences loads the
 * pair, save writes it back whole, and ChangeMonitor forwards writes to that key to a single
 * listener. There are no static getters or setters, so callers change fields on a loaded instance
 * and call save themselves.
 */
package tv.caldalin.android.smartplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldalin.android.smartplayer.utils.LogUtils;

public class ScreenSizePreference implements Parcelable {
    public static final String TAG = ScreenSizePreference.class.getSimpleName();

    public static final String DEVICE_TYPE_ANDROID = "ANDROID";
    public static final String DEVICE_TYPE_IPAD = "IPAD";
    public static final String DEVICE_TYPE_SNETWORK = "SNETWORK";

    public interface OnUserAccountChangeListener {
        void onUserAccountChanged();
    }

    private static final String PREFERENCE_NAME = "screen_size";
    private static final String PREFERENCE_KEY = "data";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Missing or empty text gives a 0 by 0 instance. Unparseable text first clears the whole
     * "screen_size" file, so later reads also get the default.
     */
    public static ScreenSizePreference fromPreferences(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String data = prefs.getString(PREFERENCE_KEY, null);

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                return new ScreenSizePreference(json);
            } catch (JSONException e) {
                // Can't parse the data, remove it
                prefs.edit().clear().commit();
            }
        }
        // return dummy object
        return new ScreenSizePreference();
    }

    public static void remove(Context context) {
        getPrefs(context).edit().remove(PREFERENCE_KEY).commit();
    }

    /**
     * One listener at a time: register throws if one is set, unregister throws if none is, and the
     * listener runs only for the "data" key.
     */
    public static class ChangeMonitor implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        private OnUserAccountChangeListener listener;

        public void register(Context context, OnUserAccountChangeListener listener) {
            if (this.listener != null) {
                throw new IllegalStateException("Already registered");
            }
            this.listener = listener;
            getPrefs(context).registerOnSharedPreferenceChangeListener(this);
        }

        public void unregister(Context context) {
            if (listener == null) {
                throw new IllegalStateException("Not registered");
            }
            getPrefs(context).unregisterOnSharedPreferenceChangeListener(this);
            listener = null;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            LogUtils.d(TAG, "onSharedPreferenceChanged(" + sharedPreferences + "," + key + ")");
            if (PREFERENCE_KEY.equals(key)) {
                listener.onUserAccountChanged();
            }
        }
    }

    public static final Parcelable.Creator<ScreenSizePreference> CREATOR = new Parcelable.Creator<ScreenSizePreference>() {
        @Override
        public ScreenSizePreference createFromParcel(Parcel source) {
            return new ScreenSizePreference(source);
        }

        @Override
        public ScreenSizePreference[] newArray(int size) {
            return new ScreenSizePreference[size];
        }
    };

    public int height;
    public int width;

    /**
     * A size of 0 by 0 also serves as the "nothing stored" value, since a missing key in stored
     * JSON reads as 0 too.
     */
    public ScreenSizePreference() {
        height = 0;
        width = 0;
    }

    /**
     * Reads height then width, matching writeToParcel; both sides must keep that order.
     */
    private ScreenSizePreference(Parcel p) {
        height = p.readInt();
        width = p.readInt();
    }

    /**
     * optInt gives 0 for a missing or non-numeric key, so partial data still loads without
     * throwing.
     */
    private ScreenSizePreference(JSONObject json) throws JSONException {
        this.height = json.optInt(JsonKeys.HEIGHT);
        this.width = json.optInt(JsonKeys.WIDTH);
    }

    /**
     * Commits synchronously and replaces the stored text; if building the JSON throws, nothing is
     * written.
     */
    public void save(Context context) throws JSONException {
        getPrefs(context).edit().putString(PREFERENCE_KEY, asJson().toString()).commit();
    }

    private JSONObject asJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JsonKeys.HEIGHT, height);
        json.put(JsonKeys.WIDTH, width);
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(height);
        dest.writeInt(width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "UserAccount [height=" + height + ", width=" + width
                + "]";
    }

    /**
     * Key names in the stored JSON; renaming one makes saved sizes read as 0.
     */
    private interface JsonKeys {
        String HEIGHT = "height";
        String WIDTH = "width";
    }
}
