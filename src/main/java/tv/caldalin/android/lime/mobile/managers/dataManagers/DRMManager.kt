/*
 * Reaches the backend through the IDRMDAO from MetaDataManager's factory. loadDrmTokens calls it
 * synchronously and may throw SdkException. loadDrmToken runs on the app's thread pool and reports
 * through ICallback. saveList writes tokens grouped by content id, replacing what each id had
 * stored before.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider
import tv.caldalin.android.lime.mobile.db.provider.DrmTokenContract
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.IDRMDAO
import tv.caldalin.android.sdk.sdp.objects.DRMToken

/**
 * DRM tokens for channels and titles: asks the backend for them (drm/getToken) and keeps the
 * tokens that come with the channel list in the drm_token table.
 */
class DRMManager {

    /**
     * onSuccess can receive null, for example when the DAO finds no token.
     */
    interface ICallback<T> {
        fun onSuccess(result: T?)
        fun onError(error: Throwable)
    }

    /**
     * Fetched from the factory on every access. The !! throws NullPointerException while no
     * factory is set.
     */
    private val drmDao: IDRMDAO
        get() = MetaDataManager.factoryDAO!!.getDRMDAO()

    /**
     * One token for the content; when the token covers several actions (live, catch-up ...), one
     * token per action, so each can be picked for what is played.
     */
    @Throws(SdkException::class)
    fun loadDrmTokens(context: Context, assetId: Long?, contentId: Long?, drmType: String, contentType: String): List<DRMToken> =
        loadDrmTokens(context, assetId, contentId, null, drmType, contentType)

    @Throws(SdkException::class)
    fun loadDrmTokens(context: Context, assetId: Long?, contentId: Long?, drmId: Long?, drmType: String, contentType: String): List<DRMToken> {
        val dao = drmDao
        // The first request has no action. For example, a token listing live and catchup leads to
        // two more requests, and the result holds those two tokens without the first one. A token
        // with zero or one action is returned alone.
        val token = dao.getToken(drmId, drmType, contentType, contentId, assetId, null) ?: return emptyList()
        val actions = token.actions
        if (actions == null || actions.size < 2) {
            return listOf(token)
        }
        // Requests run one after another on the caller's thread. An SdkException from any of them
        // ends the whole call with no partial list.
        return actions.map { action -> dao.getToken(drmId, drmType, contentType, contentId, assetId, action) }
    }

    /** Fetches a token for one action on the thread pool and answers on the main thread. */
    fun loadDrmToken(context: Context, assetId: Long?, contentId: Long?, drmType: String, contentType: String,
                     action: String, callback: ICallback<DRMToken>) {
        BaseApp.getThreadPoolScheduler().execute {
            // Catching Throwable sends every failure, runtime errors included, to onError instead
            // of letting it escape on the pool thread.
            try {
                val token = drmDao.getToken(drmType, contentType, contentId, assetId, action)
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(token) }
            } catch (e: Throwable) {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(e) }
            }
        }
    }

    /** Replaces the stored tokens of every content id in the map by the given ones. */
    fun saveList(contentResolver: ContentResolver, tokens: Map<Long, List<DRMToken>>) {
        val values = ArrayList<ContentValues>()
        for ((contentId, list) in tokens) {
            // Each id's old rows are deleted at once, while the new rows are inserted only after
            // the loop. An empty list just clears that id.
            contentResolver.delete(DrmTokenContract.CONTENT_URI, DrmTokenContract.Columns.CONTENT_ID + " = ?", arrayOf(contentId.toString()))
            list.forEachIndexed { index, token ->
                val cv = ContentValues()
                // The row id is the content id plus the position. For example, content 42 with two
                // tokens gives "42:0" and "42:1".
                cv.put(DrmTokenContract.Columns.DRM_ID, "$contentId:$index")
                cv.put(DrmTokenContract.Columns.CONTENT_ID, contentId)
                cv.put(DrmTokenContract.Columns.TOKEN, token.token)
                // Lists are stored comma-joined, so ["a","b"] becomes "a,b". A null list stores
                // null.
                cv.put(DrmTokenContract.Columns.LICENCE_SERVERS, token.licenseServers?.let { TextUtils.join(",", it) })
                cv.put(DrmTokenContract.Columns.ACTIONS, token.actions?.let { TextUtils.join(",", it) })
                // Expiry is stored as epoch milliseconds from the Date, or null.
                cv.put(DrmTokenContract.Columns.EXP_DATE, token.expiration?.time)
                values.add(cv)
            }
        }
        // One bulk insert covers all content ids. It goes through BaseDbProvider, not the resolver
        // passed in.
        BaseDbProvider.bulkInsert(DrmTokenContract.TABLE_NAME, values)
    }
}
