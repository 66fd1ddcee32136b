/*
 * Finds programme guide entries by id or by channel and time, first through the local content
 * resolver and then through a ChannelWorker or NpvrWorker load, and returns them on the
 * thread-pool scheduler. Each public lookup except getDrmTokenByEpg runs inside execute and
 * reports through handleResult, and a result that neither source finds becomes an
 * EmptyResultException error. The DRM variants pair the found entry with a Widevine token that
 * getDrmTokenByEpg picks by whether the entry counts as live. A second callback interface exists
 * because that path delivers the entry and the token together.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import android.content.Context
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO
import tv.caldalin.android.sdk.sdp.objects.DRMToken
import java.util.Date

class EpgManager {

    /**
     * A local hit is returned as is. On a miss ChannelWorker.loadEPGById is tried, and only if
     * both give null does the caller get EmptyResultException.
     */
    fun getEpgById(epgId: Long, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val epg = ChannelWorker.getEpgById(BaseApp.getInstance().contentResolver, epgId)
            if (epg != null)
                returnEpg(epg, callback)
            else {
                val res = ChannelWorker.loadEPGById(BaseApp.getInstance(), epgId)
                if (res != null)
                    returnEpg(res, callback)
                else
                    returnEmptyResult(callback)
            }
        }
    }

    /**
     * Uses the same local lookup as getEpgById, but the fallback is NpvrWorker.loadByEpgId.
     */
    fun loadNpvrByEpgId(epgId: Long, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val epg = ChannelWorker.getEpgById(BaseApp.getInstance().contentResolver, epgId)
            if (epg != null)
                returnEpg(epg, callback)
            else {
                val res = NpvrWorker.loadByEpgId(epgId)
                if (res != null)
                    returnEpg(res, callback)
                else
                    returnEmptyResult(callback)
            }
        }
    }

    /**
     * Whichever source finds the entry, its recordedProgram is filled from NpvrWorker.getByEpgId
     * before delivery.
     */
    fun getEpgByStartTime(channelId: Long, startTime: Long, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            var res = ChannelWorker.getEpgByStartDate(BaseApp.getInstance().contentResolver, channelId, startTime)
            if (res != null) {
                res.recordedProgram = NpvrWorker.getByEpgId(BaseApp.getInstance(), res.epg.id)
                returnEpg(res, callback)

            } else {
                // The fallback asks for the one-second window starting at startTime and keeps only
                // an exact start match. For startTime 1000000 the window runs from 1000000 to
                // 1001000 ms.
                res = loadEpgStartingAt(channelId, startTime)
                if (res != null) {
                    res.recordedProgram = NpvrWorker.getByEpgId(BaseApp.getInstance(), res.epg.id)
                    returnEpg(res, callback)
                } else {
                    returnEmptyResult(callback)
                }
            }
        }
    }

    /**
     * Mirrors getEpgByStartTime but matches on end time, and the returned entry gets no
     * recordedProgram lookup.
     */
    fun getEpgByEndTime(channelId: Long, endTime: Long, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val res = ChannelWorker.getEpgByEndDate(BaseApp.getInstance().contentResolver, channelId, endTime)
            if (res != null)
                returnEpg(res, callback)
            else {
                // The fallback window is the second that ends at endTime, for example 999000 to
                // 1000000 ms for endTime 1000000, and only an exact end match is kept.
                val loadedRes = loadEpgEndingAt(channelId, endTime)
                if (loadedRes != null)
                    returnEpg(loadedRes, callback)
                else
                    returnEmptyResult(callback)
            }
        }
    }

    fun getEpgByStartTimeWithDrm(context: Context, channelId: Long, startTime: Long, callback: IEpgWithDrmCallback<EPGDomain, DRMToken?>) {
        BaseApp.getThreadPoolScheduler().execute {
            var epg = ChannelWorker.getEpgByStartDate(BaseApp.getInstance().contentResolver, channelId, startTime)
            // Lookup by channel and start time falls back to the server's programme of the channel
            // at that start. The DRM token is resolved only once an epg is found.
            if (epg == null) {
                epg = loadEpgStartingAt(channelId, startTime)
            }
            if (epg != null) {
                // The token is resolved on the pool thread before delivery. A null token still
                // goes to onSuccess, so callers must accept a missing token.
                val drmToken = getDrmTokenByEpg(context, channelId, epg)
                returnEpgWithDrm(epg, drmToken, callback)
            } else {
                returnEmptyResult(callback)
            }
        }
    }

    /**
     * Same flow as getEpgByStartTimeWithDrm, keyed on end time and using the end-time fallback.
     */
    fun getEpgByEndTimeWithDrm(context: Context, channelId: Long, endTime: Long, callback: IEpgWithDrmCallback<EPGDomain, DRMToken?>) {
        BaseApp.getThreadPoolScheduler().execute {
            var epg = ChannelWorker.getEpgByEndDate(BaseApp.getInstance().contentResolver, channelId, endTime)
            if (epg == null) {
                epg = loadEpgEndingAt(channelId, endTime)
            }
            if (epg != null) {
                val drmToken = getDrmTokenByEpg(context, channelId, epg)
                returnEpgWithDrm(epg, drmToken, callback)
            } else {
                returnEmptyResult(callback)
            }
        }
    }

    /** The channel's programme that starts at startTime, as the server lists it. */
    private fun loadEpgStartingAt(channelId: Long, startTime: Long): EPGDomain? =
        ChannelWorker.loadChannelsEpgByChannel(BaseApp.getInstance(), channelId, Date(startTime), Date(startTime + 1000)).firstOrNull { it.epg.startDate.time == startTime }

    /** The channel's programme that ends at endTime, as the server lists it. */
    private fun loadEpgEndingAt(channelId: Long, endTime: Long): EPGDomain? =
        ChannelWorker.loadChannelsEpgByChannel(BaseApp.getInstance(), channelId, Date(endTime - 1000), Date(endTime)).firstOrNull { it.epg.endDate.time == endTime }

    private fun returnEmptyResult(callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onError(EmptyResultException())
        }
    }

    private fun returnEpg(epg: EPGDomain, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onSuccess(epg)
        }
    }

    private fun returnEpgWithDrm(epg: EPGDomain, drmToken: DRMToken?, callback: IEpgWithDrmCallback<EPGDomain, DRMToken?>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onSuccess(epg, drmToken)
        }
    }

    /**
     * This overload is chosen by callback type. The DRM path needs its own because
     * IEpgWithDrmCallback is not an ICallback.
     */
    private fun returnEmptyResult(callback: IEpgWithDrmCallback<EPGDomain, DRMToken?>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onError(EmptyResultException())
        }
    }

    interface IEpgWithDrmCallback<in T, in K> {
        fun onSuccess(epg: T, any: K)
        fun onError(e: Throwable?)
    }

    interface ICallback<in T> {
        fun onSuccess(obj: T)
        fun onError(e: Throwable?)
    }

    private fun returnEmptyDesc(callback: ICallback<String>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onError(EmptyResultException())
        }
    }

    private fun returnDesc(descr: String, callback: ICallback<String>) {
        BaseApp.getThreadPoolScheduler().handleResult {
            callback.onSuccess(descr)
        }
    }

    /**
     * Every failure path ends in the same empty-description error, so the caller cannot tell a
     * missing description from a failed request.
     */
    fun getEpgDescById(epgId: Long, callback: EpgManager.ICallback<String>) {
        BaseApp.getThreadPoolScheduler().execute {
            try {
                // A missing DAO, a failed cast or an absent entry throws outside SdkException.
                // Those are caught as well, and the callback receives the empty result.
                val resp = (MetaDataManager.getFactoryDAO()?.channelDAO as ChannelDAO).getDescription(epgId).get(epgId) as String
                returnDesc(resp, callback);

            } catch (ex: SdkException) {
                ex.printStackTrace()
                returnEmptyDesc(callback)
            } catch (ex: Exception) {
                ex.printStackTrace()
                returnEmptyDesc(callback)
            }
        }
    }

    /**
     * Runs on the calling thread and waits for loadDrmTokens. The DRM lookups call it from inside
     * their pool task. It returns null unless the channel is found and its drmType or dvrDrmType
     * is "widevine".
     */
    fun getDrmTokenByEpg(context: Context, channelId: Long, epg: EPGDomain?): DRMToken? {
        val channel = ChannelWorker.getChannelById(context, channelId)
        var drmTokens = ArrayList<DRMToken>()
        var selectedToken: DRMToken? = null
        when {
            ((channel?.channel?.drmType) != null && (channel.channel.drmType == "widevine"))
                    || ((channel?.channel) != null && (channel.channel.dvrDrmType != null && channel.channel.dvrDrmType == "widevine"))
            -> {
                val assetId = channel!!.channel.id
                val cloudDrmManager = DRMManager()
                // Tokens are requested with the channel id as the asset and null as the second
                // argument. A null list leaves drmTokens empty, so the selection yields null.
                val tokens = cloudDrmManager.loadDrmTokens(context, null, assetId, "widevine", "channel")
                if (tokens != null)
                    drmTokens.addAll(tokens)
                selectedToken = getDrmTokenForEpg(epg, drmTokens)
            }
        }
        return selectedToken
    }

    /**
     * Picks a token whose first action fits the entry's live state. A live entry needs actions[0]
     * == "live", any other entry needs a different first action, and tokens with null or empty
     * actions fit both. The loop does not stop at a match, so the last fitting token wins. Given
     * one token with first action "live" and one with another action, a live entry gets the first
     * token and any other entry gets the second.
     */
    private fun getDrmTokenForEpg(epg: EPGDomain?, drmTokens: List<DRMToken>): DRMToken? {
        var resultToken: DRMToken? = null
        // a missing epg or status 0 counts as live
        val isLive = when (epg) {
            null -> true
            else -> ContentWorkerEpgUtils.getStatusEpg(epg) == 0
        }
        for (token in drmTokens) {
            if (token.actions == null || token.actions.size == 0 || ((!isLive || token.actions[0] == "live") && (isLive || token.actions[0] != "live"))) {
                resultToken = token
                continue
            }
        }
        return resultToken
    }

}
