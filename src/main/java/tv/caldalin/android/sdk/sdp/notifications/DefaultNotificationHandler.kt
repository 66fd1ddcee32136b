/*
 * Parses raw notification strings into SdpNotification objects and routes them to one
 * NotificationListener. handleResponse parses the text, reports the parsed object through
 * onNotification at once, then posts callNotificationAction to the main looper after a random
 * delay drawn from the "requestDelay" parameter. callNotificationAction picks a callback first by
 * commandType and then by commandName, passing named parameters along, and falls back to
 * onUnsupportedNotification for any unknown pair. Exceptions in either stage are logged and
 * reported through onFailure with the original raw string.
 */
package tv.caldalin.android.sdk.sdp.notifications

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import java.util.Random

import tv.caldalin.android.sdk.sdp.internal.parsers.SdpNotificationParser
import tv.caldalin.android.sdk.sdp.objects.SdpNotification

class DefaultNotificationHandler(private val notificationListener: NotificationListener) : NotificationHandler<String> {
    private var LOG_TAG = "notification"

    /**
     * Returns "" for empty input and otherwise the input itself, even when parsing fails; the
     * command callback normally arrives later, not within this call.
     */
    override fun handleResponse(notificationString: String): String {
        Log.d(LOG_TAG, notificationString)

        // Empty input stops here before parsing, so no listener callback is made, not even
        // onFailure.
        if (TextUtils.isEmpty(notificationString)) {
            return ""
        }

        try {
            val notification = SdpNotificationParser.parse(notificationString)
            // Fires for each successfully parsed notification before its action, whether or not
            // its command is supported.
            notificationListener.onNotification(notification)

            try {
                // Run the action after a random delay of up to "requestDelay" seconds
                val requestDelay = notification.getIntegerParam("requestDelay")
                // Example: requestDelay 5 makes nextInt(5) return 0..4, giving a delay of 0, 1000,
                // 2000, 3000 or 4000 ms; a missing, zero or negative value gives 0.
                val delay = if (requestDelay != null && requestDelay > 0) Random().nextInt(requestDelay) * 1000 else 0

                // Even a zero delay is posted, so the action runs later on the main thread;
                // because delays are random, two notifications may be acted on out of arrival
                // order.
                Handler(Looper.getMainLooper()).postDelayed(
                    { callNotificationAction(notification, notificationString) }, delay.toLong()
                )

            } catch (e: NullPointerException) {
                // If computing the delay or posting throws a NullPointerException, the action runs
                // at once on the calling thread with no delay.
                callNotificationAction(notification, notificationString)
            }

        } catch (e: Exception) {
            // Parse errors and exceptions from onNotification both land here, and then the action
            // is never scheduled.
            Log.e(LOG_TAG, e.message)

            notificationListener.onFailure(notificationString)
        }

        return notificationString
    }

    /**
     * Has its own catch because, once posted, exceptions from this call would escape
     * handleResponse's try and reach the main looper.
     */
    private fun callNotificationAction(sdpNotification: SdpNotification, notificationString: String) {
        try {
            // commandType selects the family and commandName the callback; both comparisons are
            // exact and case-sensitive, so "reboot" would not match "Reboot" and would go to
            // onUnsupportedNotification.
            if ("Control" == sdpNotification.commandType) {
                // Parameter keys are read exactly as written, so reloadEpg reads "Channel" while
                // ChannelViewBan reads "channel"; updateStatus and recomPkg pass the
                // notification's state and id fields, and only "value" in reloadMediaPositions is
                // read as an integer.
                when (sdpNotification.commandName) {
                    "Reboot" -> notificationListener.onReboot()
                    "reloadChannel" -> notificationListener.onReloadChannels()
                    "reloadFavoriteChannels" -> notificationListener.onReloadFavoriteChannels()
                    "reloadEpg" ->
                        notificationListener.onReloadEpgs(
                            sdpNotification.getParam("Channel"),
                            sdpNotification.getParam("day")
                        )

                    "reloadFavoriteMovies" -> notificationListener.onReloadFavoriteMovies()
                    "reloadNpvrList" -> notificationListener.onReloadNPVR()
                    "reloadProductOffer" -> notificationListener.onReloadProductOffer()
                    "changeProductOffer" ->
                        notificationListener.onChangeProductOffer(
                            sdpNotification.getParam("newProductOffer")
                        )

                    "disableContent" -> notificationListener.onDisableContent()
                    "purchasedMetacontentSync" -> notificationListener.onPurchasedVodSync()
                    "profileSync" -> notificationListener.onProfileSync()
                    "exitUI" -> notificationListener.onExitUI()
                    "upgradeApplication" -> notificationListener.onUpgradeApplication()
                    "updateStatus" -> notificationListener.onUpdateStatus(sdpNotification.state)

                    "updateDictionary" ->
                        notificationListener.onUpdateDictionary(
                            sdpNotification.getParam("dictionaryType")
                        )

                    "reloadReminders" -> notificationListener.onReloadReminders()
                    "recomPkg" -> notificationListener.onRecommendationPackage(sdpNotification.id)
                    "recSeriesError" -> notificationListener.onRecSeriesError()
                    "quotaLimitIsFinishSoon" -> notificationListener.onQuotaLimitIsFinishSoon(
                        sdpNotification.getParam("quotaLimit"),
                        sdpNotification.getParam("quotaUsed"),
                        sdpNotification.getParam("quotaEnabled")
                    )

                    "reloadChannelsModifyTime" -> notificationListener.onReloadModifyChannels()
                    "reloadDeviceList" -> notificationListener.onReloadDeviceList()
                    "deletedFromGroup" -> notificationListener.onDeletedFromGroup()
                    "ChannelViewBan" -> notificationListener.onChannelViewBan(
                        sdpNotification.getParam("channel"),
                        sdpNotification.getParam("seconds")
                    )

                    "reloadContentBookmark" -> notificationListener.onReloadBookmarks(
                        sdpNotification.getParam("uuid"),
                        sdpNotification.getParam("profileId"),
                        sdpNotification.getParam("contentId"),
                        sdpNotification.getParam("type"),
                        sdpNotification.getParam("value"),
                        sdpNotification.getParam("action"),
                        sdpNotification.getParam("comment")
                    )
                    "reloadMediaPositions" -> notificationListener.onReloadMediaPositions(
                        sdpNotification.getParam("key"),
                        sdpNotification.getParam("type"),
                        sdpNotification.getIntegerParam("value"),
                        sdpNotification.getParam("action"),
                        sdpNotification.getParam("uid"),
                    )
                    "reloadAudioPid" -> notificationListener.onReloadAudioPid(
                        sdpNotification.getParam("uid"),
                        sdpNotification.getParam("profileId"),
                        sdpNotification.getParam("key"),
                        sdpNotification.getParam("type"),
                        sdpNotification.getParam("langCode"),
                        sdpNotification.getParam("codec"),
                        sdpNotification.getParam("channel"),
                        sdpNotification.getParam("name"),
                        sdpNotification.getParam("extra"),
                        sdpNotification.getParam("action")
                    )
                    "reloadSubtitlePid" -> notificationListener.onReloadSubtitlePid(
                        sdpNotification.getParam("uid"),
                        sdpNotification.getParam("profileId"),
                        sdpNotification.getParam("key"),
                        sdpNotification.getParam("type"),
                        sdpNotification.getParam("langCode"),
                        sdpNotification.getParam("name"),
                        sdpNotification.getParam("extra"),
                        sdpNotification.getParam("action")
                    )
                    "reloadServices" -> notificationListener.onReloadServices()
                    else -> notificationListener.onUnsupportedNotification(sdpNotification)
                }
            } else if ("Message" == sdpNotification.commandType) {
                // Text is preferred; with no text, a non-negative id is used, e.g. id 42 calls
                // onShowMessageById(42), while a negative id is unsupported.
                if ("msgDisplay" == sdpNotification.commandName) {
                    if (sdpNotification.message != null) {
                        notificationListener.onShowMessage(sdpNotification.message)

                    } else {
                        if (sdpNotification.id >= 0) {
                            notificationListener.onShowMessageById(sdpNotification.id)

                        } else {
                            notificationListener.onUnsupportedNotification(sdpNotification)
                        }
                    }

                } else {
                    notificationListener.onUnsupportedNotification(sdpNotification)
                }

            } else if ("EmergencyMessage" == sdpNotification.commandType) {
                // Emergency messages pass only the text; there is no id fallback here.
                if ("msgDisplay" == sdpNotification.commandName) {
                    notificationListener.onShowEmergencyMessage(sdpNotification.message)

                } else {
                    notificationListener.onUnsupportedNotification(sdpNotification)
                }

            } else if ("ChannelViewBan" == sdpNotification.commandType) {
                // Same callback and parameter keys as the Control command named ChannelViewBan, so
                // either form reaches the listener the same way.
                notificationListener.onChannelViewBan(
                    sdpNotification.getParam("channel"),
                    sdpNotification.getParam("seconds")
                )

            } else {
                notificationListener.onUnsupportedNotification(sdpNotification)
            }

        } catch (e: Exception) {
            // Failures in a listener callback or a parameter lookup end here and are reported with
            // the raw string, so one bad notification does not stop later ones.
            Log.e(LOG_TAG, e.message)
            notificationListener.onFailure(notificationString)
        }

    }
}
