package tv.caldalin.android.lime.mobile;

/**
 * Build constants of the app.
 */
public final class BuildConfig {

    /** DRM systems the player can play, in order of preference. */
    public static final String[] SUPPORTED_DRM_TYPES = {"widevine"};

    private BuildConfig() {
    }
}
