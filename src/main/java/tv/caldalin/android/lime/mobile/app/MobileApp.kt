/*
 * Application subclass whose only custom work is feeding fixed build settings (server URLs, type
 * strings, a version string and flags) and then DRM settings into BaseBuildConfigConstants when
 * overrideBaseBuildConfig is called.
 */
package tv.caldalin.android.lime.mobile.app

class MobileApp : BaseApp() {

  override fun onCreate() {
    super.onCreate()
  }

  override fun overrideBaseBuildConfig() {
    // The arguments are positional and unnamed, so any edit must follow overrideConfig's parameter
    // order.
    BaseBuildConfigConstants.overrideConfig(
            "TABLET_MODE",
            "Balticum",
            false,
            BaseBuildConfigConstants.buildAuthority("tv.beenius.mobile.balticum"),
            false,
            false,
            "https://fe.northwave.example",
            "http://vod.media-service.example/hls",
            "lime",  //FE PAGE TYPES
            "system",  //MCAST DEVICE TYPE
            "5.19.22",
            true
    )

    BaseBuildConfigConstants.overrideDrmConfig(
            "MOYO-ANDROID",
            "3003",
            "server_moyo.pub",
            "http://drm.media-service.example/drm/")

  }
}
