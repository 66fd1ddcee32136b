/*
 * Runs device queries on the app's thread-pool scheduler and hands each outcome back through
 * handleResult to an ICallback. Device lists come from DeviceWorker, and an empty list is reported
 * as an EmptyResultException error rather than as an empty success. The version check asks the
 * device DAO for the minimal version of a product for the current account, sending the app version
 * with any hyphen suffix removed.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.DeviceWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.objects.CheckVersion
import tv.caldalin.android.sdk.sdp.objects.Device

class DeviceManager {
    companion object {
        val instance = DeviceManager()
    }

    fun loadDevices(callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().execute {
            val devices = DeviceWorker.loadDevices()
            if (devices.size > 0)
                returnResult(devices, callback)
            else
                returnEmptyResultError(callback)
        }
    }

    /**
     * JvmSuppressWildcards keeps the parameter as List<Device> without a wildcard when seen from
     * Java. It behaves like loadDevices but reads the set-top box and smart TV list.
     */
    fun getSTBDevices(callback: ICallback<@JvmSuppressWildcards List<Device>>) {
        BaseApp.getThreadPoolScheduler().execute {
            val devices = DeviceWorker.getStbAndSmartTvDeviceList()
            if (devices.size > 0)
                returnResult(devices, callback)
            else
                returnEmptyResultError(callback)
        }
    }

    fun checkAppVersion(product: String?, callback: ICallback<CheckVersion>) {
        BaseApp.getThreadPoolScheduler().execute {
            try {
                val accountId = MetaDataManager.getInst().getUID()
                // Only the part before the first hyphen is sent: "2.5.1-beta" splits into two
                // parts and becomes "2.5.1", while a name without a hyphen is sent unchanged.
                var appVersion = BaseBuildConfigConstants.VERSION_NAME
                val subVersion = appVersion.split("-")
                if (subVersion.size > 1) {
                    appVersion = subVersion[0]
                }

                val checkVersionObject = MetaDataManager.getFactoryDAO()!!
                        .deviceDAO.checkMinimalVersion(product, accountId, appVersion)
                BaseApp.getThreadPoolScheduler().handleResult {
                    callback.onSuccess(checkVersionObject)
                }
            } catch (e: Exception) {
                BaseApp.getThreadPoolScheduler().handleResult {
                    callback.onError(e)
                }
            }
        }
    }

    private fun returnResult(loadedObject: List<Device>, callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onSuccess(loadedObject)
        }
    }

    private fun returnError(e: SdkException, callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onError(e)
        }
    }

    private fun returnEmptyResultError(callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onError(EmptyResultException())
        }
    }


    /**
     * T is contravariant, so a callback typed for a supertype, such as ICallback<Any>, is accepted
     * where a list callback is expected.
     */
    interface ICallback<in T> {
        fun onSuccess(obj: T)
        fun onError(e: Throwable)
    }

}
