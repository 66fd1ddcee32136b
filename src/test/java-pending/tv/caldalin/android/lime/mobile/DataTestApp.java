package tv.caldalin.android.lime.mobile;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;

/**
 * The app's Application with the build configuration of the Balticum variant, for tests of the
 * data layer until MobileApp itself starts.
 */
public class DataTestApp extends BaseApp {

    @Override
    public void overrideBaseBuildConfig() {
        BaseBuildConfigConstants.overrideConfig("TABLET_MODE", "BALTICUM", false,
                BaseBuildConfigConstants.buildAuthority("tv.beenius.mobile.balticum"), false, false,
                "https://fe.northwave.example", "http://vod.media-service.example/hls", "lime", "system", "5.19.22", true);
    }
}
