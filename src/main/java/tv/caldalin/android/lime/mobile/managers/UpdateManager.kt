/*
 * Wraps the Play Core in-app update API for one activity, choosing the IMMEDIATE or FLEXIBLE flow
 * from needImmediateUpdate. Construction already runs checkUpdateStatus. The host must forward
 * activity results to checkResult, and must register and unregister the install listener so that
 * finished flexible downloads reach updateCompleteListener. alreadyStartingUpdate blocks new flows
 * until checkResult sees the request code, flexible prompts are limited to one a day, and a
 * cancelled immediate update is retried through forceUpdate after one second.
 */
package tv.caldalin.android.lime.mobile.managers

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

/**
 * Google Inapp Update Manager
 */

class UpdateManager(private val activity: Activity, private val updateCompleteListener: UpdateCompleteListener, private var needImmediateUpdate: Boolean) {

	companion object {
		private const val LOG_TAG = "UpdateManager"

		/**
		 * 86,400,000 ms, which still fits in an Int.
		 */
		private const val UPDATE_MESSAGE_REPEAT_TIMEOUT = 24 * 60 * 60 * 1000 //one day between update messages
		private const val UPDATE_REQUEST_CODE = 100
	}

	/**
	 * Set when checkUpdateStatus starts a flow and cleared only in checkResult; while it is set,
	 * checkUpdateStatus returns at once.
	 */
	private var alreadyStartingUpdate = false
	/**
	 * Starts at 0, so the first flexible prompt always passes the daily check. It is kept in
	 * memory only and resets with each instance.
	 */
	private var lastUpdateMessageCallTime: Long = 0

	/**
	 * Declared before init, so it exists when the constructor calls checkUpdateStatus.
	 */
	private val updateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)

	init {
		checkUpdateStatus()
	}

	/**
	 * Check update status depending on current state
	 */
    fun checkUpdateStatus() {
		var appUpdateInfo: Task<AppUpdateInfo>

		if (alreadyStartingUpdate) {
			Log.i(LOG_TAG, "Already show update notification")
			return
		}

		// Requests information about the available application update
		appUpdateInfo = updateManager.appUpdateInfo

		// The result arrives asynchronously. A downloaded flexible update is handled first, then
		// resuming an immediate update already in progress, then a newly available update.
		appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
			Log.i(LOG_TAG, "appUpdateInfo.installStatus ${appUpdateInfo.installStatus()}")

			//Checks that the update is downloaded (FLEXIBLE version) and we should complete the upgrade
			if (!needImmediateUpdate && appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
				Log.i(LOG_TAG, "New version has been downloaded")
				popupSnackbarForCompleteUpdate()
			} else if (needImmediateUpdate && appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
				Log.i(LOG_TAG, "Update is already running, resume the update")
				// The resume path does not set alreadyStartingUpdate.
				updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, UPDATE_REQUEST_CODE)
			} else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
				Log.i(LOG_TAG, "New version availiable ${appUpdateInfo.availableVersionCode()}")
				//If an IMMEDIATE (mandatory) update is required
				if (needImmediateUpdate){
					// The flag is tested again because this callback runs later, and another check
					// may have started a flow in the meantime.
					if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && !alreadyStartingUpdate){
						Log.i(LOG_TAG, "IMMEDIATE update is available")
						updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, UPDATE_REQUEST_CODE)
						alreadyStartingUpdate = true
					}
				} else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && !alreadyStartingUpdate) {
					//We show no more than 1 dialog once every UPDATE_MESSAGE_REPEAT_TIMEOUT
					val currentTime = System.currentTimeMillis()
					// For example, if the last prompt was at time T, a check at T+23h is skipped
					// and a check at T+25h shows the prompt.
					if (currentTime - lastUpdateMessageCallTime > UPDATE_MESSAGE_REPEAT_TIMEOUT){
						Log.i(LOG_TAG, "FLEXIBLE update is available")
						updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, UPDATE_REQUEST_CODE)
						lastUpdateMessageCallTime = currentTime
						alreadyStartingUpdate = true
					}
				}
			}
		}
	}

    fun registerUpdateListener() {
		updateManager.registerListener(installStateUpdateListener)
	}

    fun unregisterUpdateListener() {
		updateManager.unregisterListener(installStateUpdateListener)
	}

	/**
	 * Force update if new version availiable.
	 */
    fun forceUpdate() {
		// Ignores alreadyStartingUpdate and the daily limit.
		val appUpdateInfo: Task<AppUpdateInfo> = updateManager.appUpdateInfo

		Log.i(LOG_TAG, "Start checking new version apk (IMMEDIATE) ")
		appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
				appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
			){
				// Marks the update as mandatory so that a cancellation in checkResult schedules
				// another attempt. This repeats each second until the user accepts or no immediate
				// update is available.
				needImmediateUpdate = true
				Log.i(LOG_TAG, "IMMEDIATE update is available, version ${appUpdateInfo.availableVersionCode()}")
				updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, UPDATE_REQUEST_CODE)
			}
		}
	}

    fun checkResult(requestCode: Int, resultCode: Int) {
		if (requestCode == UPDATE_REQUEST_CODE) {
			// Any result for this request code clears the flag, so the next check can start a flow
			// again.
			alreadyStartingUpdate = false
			when (resultCode) {
				Activity.RESULT_OK -> Log.i(LOG_TAG, "Upgrade accepted")
				Activity.RESULT_CANCELED -> {
					Log.i(LOG_TAG, "Upgrade rejected")

					if (needImmediateUpdate){
						// The no-argument Handler posts to the looper of the calling thread.
						Handler().postDelayed({
							Log.i(LOG_TAG, "Try to upgrade again")
							forceUpdate()
						}, 1000)
					}
				}
				// Other result codes are ignored.
				ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> Log.i(LOG_TAG, "Another upgrade error")
			}
		}
	}

	/**
	 * Download flexible update complete. Now we can install new update
	 */
	private val installStateUpdateListener = InstallStateUpdatedListener { state: InstallState ->
		if (state.installStatus() == InstallStatus.DOWNLOADED) {
			// Other install states, such as downloading, are ignored; only a finished download is
			// passed on.
			Log.i(LOG_TAG, "installStateUpdateListener 1")
			popupSnackbarForCompleteUpdate()
		}
	}

	private fun popupSnackbarForCompleteUpdate() {
		Log.i(LOG_TAG, "Update is downloaded, but not install")
		// Hands over the AppUpdateManager so the host can finish installing the downloaded update
		// with it.
		updateCompleteListener.updateComplete(updateManager)
	}

	/**
	 * Implemented by the host to react when a flexible update has been downloaded.
	 */
	interface UpdateCompleteListener {
		fun updateComplete(updateManager: AppUpdateManager)
	}
}
