/*
 * Holds app-wide LiveData streams in a companion object: deep-link URIs, network-change triggers
 * and a home-network result derived from them. Each value posted to eventCheckNetworkChanged makes
 * switchMap build a fresh MutableLiveData starting at null, run authorization on the thread pool,
 * and then post whether the service account reports a home network.
 */
package tv.caldalin.android.lime.mobile.event

import android.net.Uri
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount

class LiveEvents {
    companion object {
        //интент для обработки deep link
        @JvmField
        var eventDeepLink = MutableLiveData<LiveEvent<Uri>>()

        // event для уведомления о необходимости проверить, находимся ли мы в домашней сети
        // UPDATE после изменения сети
        @JvmField
        val eventCheckNetworkChanged = MutableLiveData<LiveEvent<Boolean>>()
        // результат проверки - находимся ли мы сейчас в домашней сети
        @JvmField
        val eventIsHomeNetwork: LiveData<Boolean?> = Transformations.switchMap(eventCheckNetworkChanged) { checkNetworkChanged ->
            val result = MutableLiveData<Boolean?>(null)

            // The work runs off the calling thread, so result is returned at once holding null and
            // observers receive the real value later.
            BaseApp.getThreadPoolScheduler().execute {
                // servAc stays null if any step below throws, which ends in posting null.
                var servAc: ServiceAccount? = null
                try {
                    MetaDataManager.authorizeLogic(false)

                    // The !! throws if factoryDAO is null; the catch below absorbs that and the
                    // result becomes null.
                    val factoryDAO = MetaDataManager.factoryDAO!!
                    val authorizationDAO = factoryDAO.authorizationDAO as AuthorizationDAO
                    servAc = authorizationDAO.serviceAccount
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }

                BaseApp.getThreadPoolScheduler().handleResult {
                    val isHomeNetwork = servAc?.homeNetwork
                    Log.d("LiveEvents", " isHomeNetwork: $isHomeNetwork")
                    // Three outcomes: true or false from the account, or null when the account or
                    // its flag was unavailable.
                    if (isHomeNetwork == true) {
                        result.postValue(true)
                    }
                    else if (isHomeNetwork == false) {
                        result.postValue(false)
                    }
                    else {
                        result.postValue(null)
                    }
                }
            }
            result
        }
    }
}
