/*
 * Shared LiveData holders for a new push token and incoming messages, each wrapped as a LiveEvent.
 */
package tv.caldalin.android.lime.mobile.managers

import androidx.lifecycle.MutableLiveData

import tv.caldalin.android.lime.mobile.event.LiveEvent

object FirebaseEvents {
    @JvmField
    var newToken = MutableLiveData<LiveEvent<String>>()
    @JvmField
    var incomingMessage = MutableLiveData<LiveEvent<IncomingMessage>>()
}
