/*
 * Loads every channel as a cursor on an IO thread the first time channels is read, and publishes
 * it through LiveData. It also holds the isSortChanged flag that the sorting fragment sets after a
 * drag. Coroutines run under parentJob, which onCleared cancels.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.database.Cursor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ChannelWorker

class BaseSettingsChannelsSortingViewModel : ViewModel(), CoroutineScope {

    /**
     * The getter runs on every read, so it always combines Dispatchers.Default with whatever job
     * parentJob holds at that moment.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    private var parentJob: Job = Job()
    var isSortChanged: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The lazy initializer starts the load only on first access. postValue is needed because the
     * result arrives off the main thread.
     */
    val channels: MutableLiveData<Cursor> by lazy {
        val data = MutableLiveData<Cursor>()

        getAllChannels()

        data
    }

    private fun getAllChannels(){
        // parentJob is replaced by the launched job, so onCleared cancels this load if it is still
        // running.
        parentJob = launch(Dispatchers.IO) {
            val allChannelsCursor = ChannelWorker
                    .getAllChannelsCursor(BaseApp.getInstance())

            channels.postValue(allChannelsCursor)
        }
    }

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

}
