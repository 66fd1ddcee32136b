/*
 * Runs authorization on a background loader and returns an EResp whose code tells the caller what
 * happened. loadInBackgroundCustom decides whether this is a reload and calls loading. loading
 * checks connectivity and the backend URL, asks MetaDataManager to authorize, and reports success
 * or error to the care statistic manager. errorAuthorization maps authorization failures to
 * specific codes. For remote users, readDevices stores the device list in DeviceWorker before the
 * result is returned.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.app.Activity
import android.content.Context
import android.os.Handler
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.app.MobileApp
import tv.caldalin.android.lime.mobile.content.DeviceWorker
import tv.caldalin.android.sdk.sdp.objects.Device
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.EResp
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader
import tv.caldalin.android.lime.mobile.managers.SendCareStatisticManager
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus
import tv.caldalin.android.smartplayer.utils.ConnectUtils

class AuthorizationLoader(context: Context, handler: Handler) : BaseAsyncTaskLoader<EResp>(context, handler) {
    private val SUCCESS_AUTHORIZATION = "Success"
    private val ERROR_AUTHORIZATION = "Error"
    private val TAG = "AuthorizationLoader"
    /**
     * This is the code for any SdkException that has no more specific code, both here and in
     * errorAuthorization.
     */
    val ERROR = -1

    init {
        val app = (context as Activity).application as MobileApp
    }

    /**
     * Any SdkException that escapes loading becomes EResp(-1, message), so the caller always gets
     * a non-null result on that path.
     */
    override fun loadInBackgroundCustom(): EResp? {
        var response: EResp? = null
        try {
            val online = BaseApp.getInstance().connectNetworkManager.changeInternetConnection(context)
            // Until key_first_update is true, reload is forced to true, so authorizeLogic gets
            // false. After that, reload follows the value returned by changeInternetConnection.
            response = loading(if (PreferenceUtils.getBoolean("key_first_update", false)) {
                online
            } else {
                true
            })
        } catch (e: SdkException) {
            e.message
            response =  EResp(ERROR, e.message)
        }
        return response
    }


    @Throws(SdkException::class)
    fun loading(reload: Boolean): EResp {
        val statisticManager = BaseApp.getInstance().statisticManager
        // When offline, the error is reported and -2 is returned with an empty message, before any
        // server work is attempted.
        if (!ConnectUtils().isOnline()) {
            sendAnalytics(ERROR_AUTHORIZATION)
            statisticManager.sendAuthorization(ECareStatisticStatus.ERROR)
            return EResp(-2, "")
        }

        val url = MetaDataManager.getBackendURL()
        // An empty backend URL reports an error and returns code 10, without a message.
        if (url!!.length == 0) {
            sendAnalytics(ERROR_AUTHORIZATION)
            statisticManager.sendAuthorization(ECareStatisticStatus.ERROR)
            return EResp(10)
        }

        publishMessage(0, R.string.splash_screen_connect_to_server)

        // Authorization code in this method only ever sets key_remote_user to true and never
        // clears it. It is read back after a successful authorization.
        if (EAppVariant.isRemoteUser(BaseBuildConfigConstants.APP_VARIANT)) {
            PreferenceUtils.putBoolean("key_remote_user", true)
        }

        try {
            // authorizeLogic receives the inverse of reload. A failure here is handed to
            // errorAuthorization, which picks the returned code.
            MetaDataManager.authorizeLogic(!reload)
        } catch (e: SdkException) {
            e.printStackTrace()
            return errorAuthorization(statisticManager, e)
        }


        sendAnalytics(SUCCESS_AUTHORIZATION)
        statisticManager.sendAuthorization(ECareStatisticStatus.SUCCESS)
        // A remote user gets code 17, after the device list has been stored. Everyone else gets
        // code 18.
        if (PreferenceUtils.getBoolean("key_remote_user", false)) {
            readDevices()
            return EResp(17)
        } else {
            return EResp(18)
        }
    }

    /**
     * Only SdpHttpUnauthorizedException gets special codes. Code 77101 gives 11 when additional is
     * present and its "demoAvailable" entry is not "false", and 16 otherwise. Code 208 gives 24.
     * These three return without sending error statistics. For example, an additional map that has
     * no demoAvailable key looks up null, which differs from "false", so the result is 11. Every
     * other exception reports an error and returns -1.
     */
    private fun errorAuthorization(statisticManager: SendCareStatisticManager, e: SdkException): EResp {
        if (e is SdpHttpUnauthorizedException) {
            if (e.code != null && e.code == 77101) {
                val additional = e.additional
                return if (additional != null && additional["demoAvailable"] != "false") {
                    EResp(11, e.message)
                } else {
                    EResp(16, e.message)
                }
            }

            if (e.code != null && e.code == 208) {
                return EResp(24)
            }
        }

        sendAnalytics(ERROR_AUTHORIZATION)
        statisticManager.sendAuthorization(ECareStatisticStatus.ERROR)

        return EResp(ERROR, e.message)
    }

    /**
     * A failed device-list read is only printed, and the initial empty list is then stored. A null
     * list from the DAO stores nothing. The list is copied into a new ArrayList before
     * DeviceWorker receives it.
     */
    private fun readDevices() {
        var sdkDeviceDTOs: List<Device>? = ArrayList<Device>()
        try {
            sdkDeviceDTOs = MetaDataManager.getFactoryDAO()!!.multiRoomDAO.deviceList
        } catch (e: SdkException) {
            e.printStackTrace()
        }

        if (sdkDeviceDTOs != null) {
            DeviceWorker.putDeviceList(ArrayList(sdkDeviceDTOs))
        }
    }

    private fun sendAnalytics(status: String?) {
    }
}
