/*
 * Keeps a video aspect-ratio setting (a type code, a video width and height, and a pixel ratio) as
 * one JSON string under the key "data" in the private "aspect_ratio" shared preferences file.
 * Static getters and setters each call fromPreferences to load a fresh instance. Getters read one
 * field; setters change fields and write the whole object back with save, so untouched fields keep
 * their stored values. The same four fields also travel through a Parcel in a fixed order, and
 * ChangeMonitor lets one listener hear about writes to the stored string.
 */
package tv.caldalin.android.smartplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldalin.android.smartplayer.utils.IntSizeUtils;
import tv.caldalin.android.smartplayer.utils.LogUtils;

public class AspectRatioPreference implements Parcelable {
    public static String TAG = AspectRatioPreference.class.getSimpleName();

    public interface OnUserAccountChangeListener {
        void onUserAccountChanged();
    }

    public static final int TYPE_LETTER_BOX = 0x00;
    public static final int TYPE_PAN_AND_SCAN = 0x01;
    public static final int TYPE_FULLSCREEN = 0x02;
    public static final int TYPE_COMBINED = 0x03;

    private static final String PREFERENCE_NAME = "aspect_ratio";
    private static final String PREFERENCE_KEY = "data";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored values, or a default instance when nothing is stored or the text is
     * empty. If the text is not valid JSON, the whole preferences file is cleared, not only this
     * key, before the defaults are returned, so the same bad text is not parsed again on the next
     * call.
     */
    public static AspectRatioPreference fromPreferences(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String data = prefs.getString(PREFERENCE_KEY, null);

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                return new AspectRatioPreference(json);
            } catch (JSONException e) {
                // Can't parse the data, remove it
                prefs.edit().clear().commit();
            }
        }
        // return dummy object
        return new AspectRatioPreference(context);
    }

    /**
     * Unlike fromPreferences, this returns null for missing, empty or unparseable data and leaves
     * the stored text in place.
     */
    private static JSONObject getPrefsData(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String data = prefs.getString(PREFERENCE_KEY, null);
        if (data == null || data.isEmpty()) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    public static void remove(Context context) {
        getPrefs(context).edit().remove(PREFERENCE_KEY).commit();
    }

    /**
     * Holds at most one listener at a time: register throws if one is already set and unregister
     * throws if none is, so calls must alternate between register and unregister.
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
            // Only changes to the "data" key reach the listener; other keys in the same file are
            // ignored.
            if (PREFERENCE_KEY.equals(key)) {
                listener.onUserAccountChanged();
            }
        }
    }

    public static final Parcelable.Creator<AspectRatioPreference> CREATOR = new Parcelable.Creator<AspectRatioPreference>() {
        @Override
        public AspectRatioPreference createFromParcel(Parcel source) {
            return new AspectRatioPreference(source);
        }

        @Override
        public AspectRatioPreference[] newArray(int size) {
            return new AspectRatioPreference[size];
        }
    };

    public int type;
    public int videoWidth;
    public int videoHeight;
    public float pixelRatio;

    /**
     * Defaults used when nothing valid is stored: letter box type, both sizes set to WRAP_CONTENT
     * (-2) and a pixel ratio of 1.
     */
    public AspectRatioPreference(Context context) {
        type = TYPE_LETTER_BOX;
        videoWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        pixelRatio = 1.0f;
    }

    /**
     * Reads fields in the same order writeToParcel writes them (type, width, height, ratio);
     * changing one order without the other mixes up the values.
     */
    private AspectRatioPreference(Parcel p) {
        type = p.readInt();
        videoWidth = p.readInt();
        videoHeight = p.readInt();
        pixelRatio = p.readFloat();
    }

    /**
     * Missing keys fall back to the JSON library defaults: 0 for the three ints, so a missing type
     * reads as TYPE_LETTER_BOX, and NaN for the ratio.
     */
    private AspectRatioPreference(JSONObject json) throws JSONException {
        type = json.optInt(JsonKeys.TYPE);
        videoWidth = json.optInt(JsonKeys.VIDEO_WIDTH);
        videoHeight = json.optInt(JsonKeys.VIDEO_HEIGHT);
        pixelRatio = (float) json.optDouble(JsonKeys.RATIO);
    }

    /**
     * Writes synchronously with commit; asJson runs before anything is put, so if it throws, the
     * stored text is left as it was.
     */
    public void save(Context context) throws JSONException {
        getPrefs(context).edit().putString(PREFERENCE_KEY, asJson().toString()).commit();
    }

    /**
     * JSONObject rejects NaN and infinite numbers with JSONException, so a non-finite pixelRatio
     * makes this method, and save, throw.
     */
    private JSONObject asJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JsonKeys.TYPE, type);
        json.put(JsonKeys.VIDEO_WIDTH, videoWidth);
        json.put(JsonKeys.VIDEO_HEIGHT, videoHeight);
        json.put(JsonKeys.RATIO, pixelRatio);
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeFloat(pixelRatio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "UserAccount [type=" + type + "]";
    }

    // static getters //

    public static int getType(Context context) {
        return fromPreferences(context).type;
    }

    /**
     * True once any save has run, because asJson always writes the type key; false when nothing is
     * stored or the stored text cannot be parsed. Unlike getType, this does not clear unparseable
     * data.
     */
    public static boolean isTypeSet(Context context) {

        JSONObject json = getPrefsData(context);
        if (json == null) {
            return false;
        }

        return json.has(JsonKeys.TYPE);
    }

    public static int getVideoWidth(Context context) {
        return fromPreferences(context).videoWidth;
    }

    public static int getVideoHeight(Context context) {
        return fromPreferences(context).videoHeight;
    }

    public static float getPixelRatio(Context context) {
        return fromPreferences(context).pixelRatio;
    }

    /**
     * Width and height come from a single load, so both belong to the same stored snapshot.
     */
    public static IntSizeUtils getVideoSize(Context context) {
        AspectRatioPreference data = AspectRatioPreference.fromPreferences(context);
        return new IntSizeUtils(data.videoWidth, data.videoHeight);
    }

    // static setters //
    public static void saveVideoSize(Context context, int width, int height, float pixelRatio) {
        // Loads the stored record, replaces the three size fields and keeps the type; on a JSON
        // error the stack trace is printed and the stored text is unchanged.
        AspectRatioPreference data = AspectRatioPreference.fromPreferences(context);
        data.videoWidth = width;
        data.videoHeight = height;
        data.pixelRatio = pixelRatio;

        try {
            data.save(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores any int as given, with no check against the TYPE_ constants; the size fields keep
     * their stored values.
     */
    public static void saveType(Context context, int type) {
        AspectRatioPreference data = AspectRatioPreference.fromPreferences(context);
        data.type = type;

        try {
            data.save(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key names in the stored JSON; renaming one makes previously saved values read as missing.
     */
    private interface JsonKeys {
        String TYPE = "type";
        String VIDEO_WIDTH = "video_width";
        String VIDEO_HEIGHT = "video_height";
        String RATIO = "pixelRatio";
    }
}
