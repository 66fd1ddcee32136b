/*
 * Syncs playback positions between the local content store and the server as WorkManager jobs.
 * startService packs an action code and optional fields into the work input under a
 * network-connected constraint. doWork dispatches on that code: add sends a stored row to the
 * server, save writes a new row locally, and updateAll reloads positions through ContentWorker.
 * Save and updateAll end with a broadcast, and all requests share one tag that stopUpdates cancels
 * by.
 */
package tv.caldalin.android.lime.mobile.services

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.objects.MediaPosition

class MediaPositionsService(val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Used only to show a position value as a clock time in the debug log.
     */
    private val dateTimeFormat = SimpleDateFormat("HH:mm:ss")

    /**
     * A missing id reads as -1 and a missing action as add. Add without a loadable row fails,
     * while save keys the new row by the id as text, so 42 becomes "42". Any other action code
     * fails the work.
     */
    override suspend fun doWork(): ListenableWorker.Result {
        val resolver = context.contentResolver
        val action = inputData.getInt(EXTRA_ACTION, MEDIA_POSITION_SERVICE_ACTION_ADD)
        val itemId = inputData.getLong(EXTRA_MEDIA_POSITION_ID, -1)
        val domain = if (itemId == -1L) null else MediaPositionDomain.load(resolver, itemId)
        if (domain == null && action == MEDIA_POSITION_SERVICE_ACTION_ADD)
            return ListenableWorker.Result.failure()
        when(action) {
            MEDIA_POSITION_SERVICE_ACTION_ADD -> add(domain)
            MEDIA_POSITION_SERVICE_ACTION_SAVE -> {
                save(itemId.toString(), inputData)
                sendBroadcast()
            }
            MEDIA_POSITION_SERVICE_ACTION_UPDATE_ALL -> {
                updateAll()
                sendBroadcast()
            }
            else -> return ListenableWorker.Result.failure()
        }
        return ListenableWorker.Result.success()
    }

    /**
     * Copies the row into a MediaPosition, with an empty type when the row has none, and sends it
     * under the current profile id, or 0 without a profile. Only SdkException is caught here; any
     * other exception ends the work as a failure.
     */
    private fun add(domain: MediaPositionDomain?) {
        val time = System.currentTimeMillis()
        try {
            val dao = MetaDataManager.getFactoryDAO()!!.mediaPositionsDAO
            val domainPosition = if (domain != null) {
                val contentType = if (domain.contentType != null) domain.contentType.name else ""
                MediaPosition(domain.id.toString(), contentType, domain.value, domain.action, domain.profileName)
                        .also {
                            it.resourceId = domain.resourceId
                            it.date = Date(domain.date.millis)
                        }
            } else MediaPosition("0", "", 0, "", "")
                    .also {
                        it.resourceId = ""
                        it.date = Date()
                    }
            val idProfile: Long = DataCache.getInst().curProfile?.id ?: 0
            // The value is handled as seconds here: 3725 is multiplied to 3725000 ms before it is
            // formatted for the log.
            val value = domainPosition.value!!
            Log.d(TAG,
                    "sentMediaPosition: key = " + domainPosition.contentId + ", value: " + value +
                            ", as time: " + dateTimeFormat.format(Date(value * 1000)))
            dao.setMediaPosition(idProfile, domainPosition.contentId.toLong(), domainPosition.type, domainPosition.action, value)
        } catch (e: SdkException) {
            e.printStackTrace()
        }
        Log.d(TAG, "add time = " + (System.currentTimeMillis() - time) + " ms")
    }

    /**
     * Builds the position from the work input, dated now. resourceId takes the passed uid, or the
     * UID from MetaDataManager when uid is null or empty, and a missing value becomes 0.
     */
    private fun save(key: String, data: Data) {
        val currentTimeMillis = System.currentTimeMillis()
        val positionType = data.getString(EXTRA_MEDIA_POSITION_TYPE)
        val value = data.getLong(EXTRA_MEDIA_POSITION_VALUE, 0)
        val actionMediaPosition = data.getString(EXTRA_MEDIA_POSITION_ACTION)
        val mediaPositionProfile = data.getString(EXTRA_MEDIA_POSITION_PROFILE)
        val resolver = BaseApp.getInstance().applicationContext.contentResolver
        val position = MediaPosition(key, positionType, value, actionMediaPosition, mediaPositionProfile).apply {
            resourceId = if (TextUtils.isEmpty(mediaPositionProfile)) MetaDataManager.getInst().getUID() else mediaPositionProfile
            date = Date(currentTimeMillis)
        }
        MediaPositionDomain.save(position, "", resolver)
        Log.d(TAG, "save time = " + (System.currentTimeMillis() - currentTimeMillis) + " ms")
    }

    /**
     * Loading runs synchronously inside the worker, so doWork sends its broadcast only after this
     * returns.
     */
    private fun updateAll() {
        val time = System.currentTimeMillis()
        ContentWorker.loadMediaPositions(context)
        Log.d(TAG, "updateAll time = " + (System.currentTimeMillis() - time) + " ms")
    }

    /**
     * Sent with no package set, so any receiver registered for this action string is notified.
     */
    private fun sendBroadcast() {
        context.sendBroadcast(Intent(ACTION_MEDIA_POSITIONS_LOADING_COMPLETE))
        Log.d(TAG, "sendBroadcast: ACTION_MEDIA_POSITIONS_LOADING_COMPLETE")
    }

    companion object {
        private const val EXTRA_ACTION = "extra_action"
        private const val EXTRA_MEDIA_POSITION_TYPE = "extra_media_position_type"
        private const val EXTRA_MEDIA_POSITION_VALUE = "extra_media_position_value"
        private const val EXTRA_MEDIA_POSITION_ACTION = "extra_media_position_action"
        private const val EXTRA_MEDIA_POSITION_PROFILE = "extra_media_position_profile"
        private const val EXTRA_MEDIA_POSITION_ID = "extra_media_position_id"
        private const val TAG = "MediaPositionsService"
        const val MEDIA_POSITION_SERVICE_ACTION_ADD = 0
        const val MEDIA_POSITION_SERVICE_ACTION_UPDATE_ALL = 1
        const val MEDIA_POSITION_SERVICE_ACTION_SAVE = 2
        const val ACTION_MEDIA_POSITIONS_LOADING_COMPLETE = "action_media_positions_loading_complete"

        /**
         * Sends only the action, so doWork reads the id as -1, which suits update-all because it
         * needs no row.
         */
        fun start(actionMediaPositionAdd: Int): String {
            return startService(actionMediaPositionAdd)
        }

        fun start(actionMediaPositionSave: Int, id: Long): String {
            return startService(actionMediaPositionSave, id)
        }

        fun start(action: Int, id: Long? = null, type: String? = null, value: Long?, actionMediaPosition: String, uid: String): String {
            return startService(action, id, type, value, actionMediaPosition, uid)
        }

        /**
         * Only non-null arguments are written, so omitted ones fall back to the defaults that
         * doWork and save read. Returns the request UUID as text.
         */
        fun startService(action: Int, id: Long? = null, type: String? = null, value: Long? = null, actionMediaPosition: String? = null, uid: String? = null): String {
            var request: OneTimeWorkRequest? = null

            val data = Data.Builder().apply {
                putInt(EXTRA_ACTION, action)
                id?.let { putLong(EXTRA_MEDIA_POSITION_ID, it) }
                type?.let { putString(EXTRA_MEDIA_POSITION_TYPE, it) }
                value?.let { putLong(EXTRA_MEDIA_POSITION_VALUE, it) }
                actionMediaPosition?.let { putString(EXTRA_MEDIA_POSITION_ACTION, it) }
                uid?.let { putString(EXTRA_MEDIA_POSITION_PROFILE, it) }
            }

            // Every action, local save included, waits in the queue until a network connection is
            // available.
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            with(OneTimeWorkRequest.Builder(MediaPositionsService::class.java)) {
                setInitialDelay(0, TimeUnit.MILLISECONDS)
                setInputData(data.build())
                setConstraints(constraints)
                addTag(TAG)
                request = build()
            }

            request?.let {
                WorkManager.getInstance().enqueue(it)
                return it.id.toString()
            }

            return ""
        }

        /**
         * Every request carries the same tag, so this cancels queued or running work of any
         * action.
         */
        fun stopUpdates() {
            WorkManager.getInstance().cancelAllWorkByTag(TAG)
        }
    }
}
