/*
 * Callback contract driven by DefaultNotificationHandler: onNotification receives each parsed
 * notification first, then one command-specific callback follows, or onUnsupportedNotification for
 * an unknown type and name. onFailure gets the raw text when parsing or dispatch throws. Most
 * arguments are notification parameters passed as unconverted strings.
 */
package tv.caldalin.android.sdk.sdp.notifications

import tv.caldalin.android.sdk.sdp.objects.SdpNotification
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState

interface NotificationListener {
    fun onNotification(sdpNotification: SdpNotification)
    fun onReboot()
    fun onReloadChannels()
    fun onReloadFavoriteChannels()
    fun onReloadEpgs(channelId: String, day: String)
    fun onReloadFavoriteMovies()
    fun onReloadNPVR()
    fun onReloadProductOffer()
    fun onReloadDeviceList()
    fun onDeletedFromGroup()
    fun onChangeProductOffer(newProductOffer: String)
    fun onDisableContent()
    fun onPurchasedVodSync()
    fun onProfileSync()
    fun onExitUI()
    fun onUpgradeApplication()
    fun onUpdateStatus(state: ServiceAccountState)
    fun onUpdateDictionary(dictionaryType: String)
    fun onReloadReminders()
    fun onReloadServices()
    /**
     * Receives the notification's id field, not a named parameter.
     */
    fun onRecommendationPackage(packageId: Long?)
    fun onRecSeriesError()
    fun onQuotaLimitIsFinishSoon(quotaLimit: String, quotaUsed: String, quotaEnabled: String)
    fun onReloadModifyChannels()

    fun onShowMessage(message: String)
    /**
     * Called only when the message has no text; the id is never negative here.
     */
    fun onShowMessageById(id: Long)
    fun onShowEmergencyMessage(message: String)

    /**
     * Receives the whole parsed notification so implementations can read its fields themselves.
     */
    fun onUnsupportedNotification(sdpNotification: SdpNotification)
    /**
     * Gets the original string because parsing may not have produced an object.
     */
    fun onFailure(rawNotification: String)
    fun onChannelViewBan(channel: String, seconds: String)

    fun onReloadBookmarks(
        uuid: String?,
        profileId: String?,
        contentId: String,
        type: String,
        value: String,
        action: String,
        comment: String?
    )

    /**
     * value is the only argument converted to a number, read through getIntegerParam.
     */
    fun onReloadMediaPositions(
        key: String,
        type: String,
        value: Int?,
        action: String,
        uid: String
    )

    fun onReloadAudioPid(
        uid: String?,
        profileId: String?,
        key: String,
        type: String,
        langCode: String?,
        codec: String?,
        channel: String?,
        name: String?,
        extra: String?,
        action: String
    )

    fun onReloadSubtitlePid(
        uid: String?,
        profileId: String?,
        key: String,
        type: String,
        langCode: String?,
        name: String?,
        extra: String?,
        action: String
    )

}
