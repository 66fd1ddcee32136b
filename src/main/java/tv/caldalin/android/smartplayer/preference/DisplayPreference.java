/*
 * Keeps three display settings, an alternative flag, an ignore-DRM-SL flag and a decoding type
 * code, as one JSON string under "data" in the private "display" shared preferences file. Each
 * static getter or setter loads a fresh instance through fromPreferences. Setters change one field
 * and save the whole object back, so the other two keep their stored values. ChangeMonitor passes
 * writes to that key to a single listener.
 */
package tv.caldalin.android.smartplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldalin.android.smartplayer.utils.LogUtils;

public class DisplayPreference {
    public static String TAG = DisplayPreference.class.getSimpleName();

    public interface OnUserAccountChangeListener {
        void onUserAccountChanged();
    }

    private static final String PREFERENCE_NAME = "display";
    private static final String PREFERENCE_KEY = "data";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Falls back to defaults when the text is missing or empty; unparseable text clears the entire
     * "display" file before the defaults are returned.
     */
    public static DisplayPreference fromPreferences(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String data = prefs.getString(PREFERENCE_KEY, null);

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                return new DisplayPreference(json);
            } catch (JSONException e) {
                // Can't parse the data, remove it
                prefs.edit().clear().commit();
            }
        }
        // return dummy object
        return new DisplayPreference(context);
    }

    /**
     * Reports only whether the key exists, so it is true even when the stored text would fail to
     * parse.
     */
    public static boolean contains(Context context) {
        return getPrefs(context).contains(PREFERENCE_KEY);
    }

    public static void remove(Context context) {
        getPrefs(context).edit().remove(PREFERENCE_KEY).commit();
    }

    /**
     * At most one listener at a time: register throws while one is set and unregister throws when
     * none is.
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


    public boolean alternative;

    public boolean ignoreDrmSL;

    public int decodingType;

    /**
     * Defaults apply only when nothing valid is stored: ignoreDrmSL starts true here, while
     * alternative and decodingType start as false and 0.
     */
    public DisplayPreference(Context context) {
        alternative = false;
        ignoreDrmSL = true;
        decodingType = 0;
    }

    /**
     * Booleans are stored as 1 or 0; any other value, or a missing key (optInt gives 0), reads as
     * false. So a stored record lacking ignore_drm_sl reads false even though the default is true,
     * and a missing decoding_type reads 0. Example: {"alternative":2} yields alternative false.
     */
    private DisplayPreference(JSONObject json) throws JSONException {
        this.alternative = json.optInt(JsonKeys.ALTERNATIVE) == 1;
        this.decodingType = json.optInt(JsonKeys.DECODING_TYPE);
        this.ignoreDrmSL = json.optInt(JsonKeys.IGNORE_DRM_SL) == 1;
    }

    /**
     * Commits synchronously; if asJson throws, nothing is written.
     */
    public void save(Context context) throws JSONException {
        getPrefs(context).edit().putString(PREFERENCE_KEY, asJson().toString()).commit();
    }

    private JSONObject asJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JsonKeys.ALTERNATIVE, alternative ? 1 : 0);
        json.put(JsonKeys.DECODING_TYPE, decodingType);
        json.put(JsonKeys.IGNORE_DRM_SL, ignoreDrmSL ? 1 : 0);
        return json;
    }

    @Override
    public String toString() {
        return "UserAccount [alternative=" + alternative + "], ignoreDrmSL=" + ignoreDrmSL + "]";
    }

    // static getters //

    public static boolean isAlternative(Context context) {
        return fromPreferences(context).alternative;
    }

    // static setters //

    public static void saveAlternative(Context context, boolean isAlternative) {
        // Read-modify-write of the whole record; a JSON error only prints the stack trace and
        // leaves the stored text as it was.
        DisplayPreference data = DisplayPreference.fromPreferences(context);
        data.alternative = isAlternative;

        try {
            data.save(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isIgnoreDRMSL(Context context) {
        return fromPreferences(context).ignoreDrmSL;
    }

    public static void setIgrnoreDrmSL(Context context,
                                       boolean isIgnoreDrmSL) {
        // Same pattern as saveAlternative, changing only ignoreDrmSL.
        DisplayPreference data = DisplayPreference.fromPreferences(context);
        data.ignoreDrmSL = isIgnoreDrmSL;

        try {
            data.save(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getDecodingType(Context context) {
        return fromPreferences(context).decodingType;
    }

    public static void saveDecodingType(Context context,
                                        int decodingType) {
        // decodingType is stored as given, with no range check.
        DisplayPreference data = DisplayPreference.fromPreferences(context);
        data.decodingType = decodingType;

        try {
            data.save(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key names in the stored JSON; renaming one makes saved values read as 0 or false.
     */
    private interface JsonKeys {
        String ALTERNATIVE = "alternative";
        String IGNORE_DRM_SL = "ignore_drm_sl";
        String DECODING_TYPE = "decoding_type";
    }
}
