/*
 * Loads one page of movies in the background through WorkManager and then tells listeners by
 * broadcast. startService packs an optional start offset and authorisation flag into the input
 * data and queues one network-bound request. doWork reads both values, stores the offset in
 * startOffset, and keeps calling load until getMovies reports success. It then refreshes the
 * purchased movies and broadcasts EVENT_MOVIE_LOADER_RECEIVER. stopUpdates cancels all queued work
 * by the shared tag.
 */
package tv.caldalin.android.lime.mobile.services

import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.managers.PurchasedMoviesManager
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

class MovieLoaderService(val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * This is the page start for the current run. getMovies reads it, so doWork must set it before
     * load is called.
     */
    private var startOffset = 0

    override suspend fun doWork(): Result = try {
        // A missing key gives 0, the first page. With CONTENT_PAGE_SIZE 40, an offset of 40
        // requests items 40 to 80.
        startOffset = inputData.getInt(MOVIES_COUNT, 0)
        // When true, no page is loaded; only the purchased list is refreshed and the event is
        // broadcast.
        val isAuthorisationMovie = inputData.getBoolean(MOVIES_AUTHORIZATION, false)
        if (!isAuthorisationMovie) {
            // Retries until the current page has been loaded
            while (load().not()) {

            }
        }
        // This runs on both authorisation and normal runs, only after the page loop has ended.
        PurchasedMoviesManager.getInstance(applicationContext).update()
        context.sendBroadcast(Intent(EVENT_MOVIE_LOADER_RECEIVER))
        Result.success()
    } catch (error: Throwable) {
        // Any throwable from loading, updating or broadcasting ends the work as failed, and no
        // retry is requested.
        Result.failure()
    }

    private fun load(): Boolean {
        return updateMovie(context)
    }

    fun getMovies(mContext: Context): Boolean {
        // When this preference is false, nothing is fetched and the call counts as a success.
        if (PreferenceUtils.getBoolean("key_app_is_load_vod", false)) {
            // The range runs from startOffset to startOffset plus the page size, e.g. 0 to 40 for
            // the first page.
            val completed = ContentWorker.loadMoviesFromUC(
                mContext,
                startOffset,
                startOffset + CONTENT_PAGE_SIZE,
                false
            )
            if (!completed) {
                return false
            }
        }
        // Only the first page sends ACTION_MOVIES_LOADING_COMPLETE, even when the fetch above was
        // skipped.
        if (startOffset == 0) {
            context.sendBroadcast(Intent(ACTION_MOVIES_LOADING_COMPLETE))
        }

        return true
    }

    /**
     * Returns exactly what getMovies returned.
     */
    fun updateMovie(context: Context): Boolean {
        val loadResult = getMovies(context)

        if (!loadResult) {
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "MovieLoaderService"
        val EVENT_MOVIE_LOADER_RECEIVER = "event_movie_loader_receiver"
        val ACTION_MOVIES_LOADING_COMPLETE = "action_movies_loading_complete"
        private const val MOVIES_COUNT = "movies_count"
        private const val MOVIES_AUTHORIZATION = "movies_authorization"
        val CONTENT_PAGE_SIZE = 40

        /**
         * Null arguments are left out of the input data, so doWork falls back to offset 0 and a
         * non-authorisation run. Returns the request id as a string.
         */
        fun startService(fromPosition: Int? = null, isAuthorisation: Boolean? = null): String {
            val data = Data.Builder()
            fromPosition?.let { data.putInt(MOVIES_COUNT, fromPosition) }
            isAuthorisation?.let { data.putBoolean(MOVIES_AUTHORIZATION, isAuthorisation) }
            // The work waits until some network connection is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val workRequest = OneTimeWorkRequestBuilder<MovieLoaderService>()

                .setInitialDelay(0, TimeUnit.MILLISECONDS)
                .setInputData(data.build())
                .setConstraints(constraints)
                .addTag("MovieLoaderService")
                .build()
            WorkManager.getInstance().enqueue(workRequest)
            return workRequest.id.toString()
        }

        fun stopUpdates() {
            // Cancels every queued or running request with the tag, whatever offset it was started
            // with.
            WorkManager.getInstance().cancelAllWorkByTag("MovieLoaderService")
        }
    }
}
