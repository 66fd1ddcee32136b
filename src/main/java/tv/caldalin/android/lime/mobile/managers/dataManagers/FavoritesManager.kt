/*
 * Runs a favorites load of the given type on the thread-pool scheduler and, once
 * ContentWorker.loadFavorites returns, signals completion through handleResult.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import android.content.Context
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker

class FavoritesManager {

    companion object {
        /**
         * The companion holds the shared FavoritesManager.
         */
        val instance = FavoritesManager()
    }

    fun loadFavorites(type: String, context: Context?, callback: FavoritesManager.ICallback) {
        BaseApp.getThreadPoolScheduler().execute {
            ContentWorker.loadFavorites(type, context)
            returnResult(callback)
        }
    }

    private fun returnResult(callback: FavoritesManager.ICallback) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onSuccess()
        }
    }

    /**
     * onSuccess carries no data and there is no error method, so if loadFavorites throws, the
     * callback is never called.
     */
    interface ICallback {
        fun onSuccess()
    }

}
