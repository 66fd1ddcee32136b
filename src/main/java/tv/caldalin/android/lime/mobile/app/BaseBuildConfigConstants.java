/*
 * Holds build settings as mutable static fields with defaults, which overrideConfig and
 * overrideDrmConfig replace at runtime and other code reads directly. getDrmConfig packs the four
 * DRM fields into a new DrmConfig on each call, so it reflects the latest overrideDrmConfig.
 */
package tv.caldalin.android.lime.mobile.app;

import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.model.DrmConfig;

public class BaseBuildConfigConstants {
    /**
     * Has no default, so it stays null until overrideConfig runs.
     */
    public static EAppVariant APP_VARIANT;
    /**
     * BaseApp uses this as the fallback app mode when no mode is stored in preferences.
     */
    public static String APP_MODE = "TABLET_MODE";
    public static boolean ONE_APP_MODE = false;
    public static boolean APP_CHECK_WIFI_CONNECTION = false;
    public static boolean FONT_ENABLE = false;
    public static String AUTHORITY = "";

    public static boolean IS_OTT_AUTH = false;
    public static boolean UNITED_CATALOG = true;

    public static String CACHE_NAME = "lime";

    public static String VERSION_NAME = "5.19.22";
    public static int VERSION_CODE = 1134;
    public static String PREFERRED_AUDIO_TRACKS_ORDER = "";
    public static String DESCRIBED_VIDEO_TRACK = "";
    public static String DEFAULT_LANG = "system";


    public static String DEFAULT_SERVER_URL = "https://portal.example";
    public static String MOVIE_SERVER = "http://video-host.example/hls";

    public static String DRM_CLIENT_TYPE = "MOYO-ANDROID";
    public static String DRM_ID_KEY = "3003";
    public static String DRM_KEY_PATH = "server_moyo.pub";
    public static String DRM_SERVER_URL = "http://license-host.example/keys/";


    /**
     * Only builds the string, for example com.app becomes com.app.provider; it does not assign
     * AUTHORITY.
     */
    public static String buildAuthority(String packageName) {
        return packageName + ".provider";
    }

    /**
     * Replaces twelve fields, one per parameter; VERSION_CODE, APP_CHECK_WIFI_CONNECTION, the two
     * track settings and the DRM fields keep their values. The variant string is turned into an
     * EAppVariant by IEnumUtils.valueOfIgnoreCase.
     */
    public static void overrideConfig(String appMode, String appVariant, boolean oneAppMode, String authority,
                                      boolean isOttAuth, boolean enabledFont, String defaultServerUrl,
                                      String movieServer, String cacheName, String defaultLang, String versionName,
                                      boolean unitedCatalog) {

        APP_MODE = appMode;
        APP_VARIANT = IEnumUtils.valueOfIgnoreCase(EAppVariant.class, appVariant);
        ONE_APP_MODE = oneAppMode;
        AUTHORITY = authority;
        IS_OTT_AUTH = isOttAuth;
        UNITED_CATALOG = unitedCatalog;
        FONT_ENABLE = enabledFont;
        DEFAULT_SERVER_URL = defaultServerUrl;
        MOVIE_SERVER = movieServer;

        CACHE_NAME = cacheName;

        DEFAULT_LANG = defaultLang;
        VERSION_NAME = versionName;
    }

    /**
     * Changes only this default; BaseApp's in-memory mode and the stored preference are left as
     * they are.
     */
    public static void setAppMode(String appMode) {
        APP_MODE = appMode;
    }

    public static void overrideDrmConfig(String drmClientType, String drmIdKey, String drmKeyPath, String drmServerUrl) {
        DRM_CLIENT_TYPE = drmClientType;
        DRM_ID_KEY = drmIdKey;
        DRM_KEY_PATH = drmKeyPath;
        DRM_SERVER_URL = drmServerUrl;
    }

    public static DrmConfig getDrmConfig() {
        return new DrmConfig(DRM_CLIENT_TYPE, DRM_ID_KEY, DRM_KEY_PATH, DRM_SERVER_URL);
    }
}
