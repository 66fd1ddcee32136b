/*
 * A WorkManager worker that only logs a message and reports success.
 * MyFirebaseMessagingService.scheduleJob queues it with no input data.
 */
package tv.caldalin.android.lime.mobile.services

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters) :
        Worker(appContext, workerParams) {

    override fun doWork(): Result {

        Log.d(TAG, "Performing long running task in scheduled job")
        return Result.success()
    }

    companion object {
        private const val TAG = "MyWorker"
    }
}
