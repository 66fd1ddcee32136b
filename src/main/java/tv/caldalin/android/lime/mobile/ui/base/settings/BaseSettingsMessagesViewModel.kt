/*
 * Keeps the message list and a loading flag in LiveData. Loading runs on the IO dispatcher inside
 * viewModelScope, and the result is published back on the coroutine's original context. Status
 * changes run through MessageStatusTask, and any deletion, single or bulk, is followed by a
 * reload.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain
import tv.caldalin.android.lime.mobile.loaders.async.MessagesLoader
import tv.caldalin.android.lime.mobile.loaders.async.tasks.MessageStatusTask

class BaseSettingsMessagesViewModel : ViewModel() {
    val context: Context = BaseApp.getInstance().applicationContext
    val messagesLiveData = MutableLiveData<List<MessageDomain>>()
    val loadingLiveData = MutableLiveData<Boolean>()

    val messagesLoader = MessagesLoader(context)

    /**
     * With showLoadingProgress false, the loading flag is left untouched, so a refresh can happen
     * without showing progress.
     */
    fun loadMessages(showLoadingProgress: Boolean = true) {
        viewModelScope.launch {
            if (showLoadingProgress) loadingLiveData.value = true
            val messages = withContext(Dispatchers.IO) { messagesLoader.loadMessages() }
            if (showLoadingProgress) loadingLiveData.value = false
            messagesLiveData.value = messages
        }
    }

    // status: 2 = read, 3 = deleted
    fun updateMessageStatus(messageId: Int, status: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { MessageStatusTask(context, messageId, status).runTask() }
            // Only a deletion reloads the list; marking a message read with status 2 leaves the
            // published list unchanged.
            if (status == 3) loadMessages()
        }
    }

    fun messageReaded(messageId: Int) {
        updateMessageStatus(messageId, 2)
    }

    fun messageDelete(messageId: Int) {
        updateMessageStatus(messageId, 3)
    }

    fun deleteAllMessages() {
        viewModelScope.launch {
            // Bulk deletion uses the last published list, so it does nothing if no load has
            // finished yet or the list is empty.
            messagesLiveData.value?.let {
                if (it.isNotEmpty()) {
                    val ids = it.map { msg -> msg.messageId }
                    // A single task carries every id with status 3, and one reload follows.
                    withContext(Dispatchers.IO) { MessageStatusTask(context, ids, 3).runTask() }
                    loadMessages()
                }
            }
        }
    }

}
