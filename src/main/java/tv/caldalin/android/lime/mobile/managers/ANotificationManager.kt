/*
 * Receives server-side notifications and app-level incoming messages for an activity and turns
 * each one into a reaction: reloading a data list, updating the stored account state, showing a
 * message or sending the user back to the splash screen. subscribe registers this object as the
 * SDK notification listener and attaches a Firebase message observer tied to the activity's
 * lifecycle, and unsubscribe undoes both. Each callback either calls a data manager and posts a
 * bus event when it succeeds, or shows UI through the held activity. Subclasses supply only the
 * splash-screen intent used when the account can no longer be used.
 */
package tv.caldalin.android.lime.mobile.managers

import android.content.Intent
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.Objects

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.DevicesUpdatedEvent
import tv.caldalin.android.lime.mobile.event.FavoritesUpdatedEvent
import tv.caldalin.android.lime.mobile.event.LiveEvent
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.managers.dataManagers.DeviceManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.FavoritesManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.dialogs.MessageLoaderDialogFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.internal.transport.TransportException
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO
import tv.caldalin.android.sdk.sdp.dao.FavoritesDAO
import tv.caldalin.android.sdk.sdp.dao.INotificationsDAO
import tv.caldalin.android.sdk.sdp.notifications.NotificationListener
import tv.caldalin.android.sdk.sdp.objects.Device
import tv.caldalin.android.sdk.sdp.objects.SdpNotification
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState

/**
 * Абстрактный класс, предоставляющий интерфейс для взаимодействия с SDP-нотификациями
 */
abstract class ANotificationManager(var context: ABaseActivity?) :
    NotificationListener {
    var eventDisableContent = MutableLiveData<Boolean>()
    var singleEventBanChannel = MutableLiveData<LiveEvent<Long?>>()
    val TAG = "ANotificationManager"

    /**
     * Read once at construction, so if factoryDAO is null then, the safe calls in subscribe and
     * unsubscribe do nothing for the life of this object.
     */
    private var iNotificationDAO: INotificationsDAO? = MetaDataManager.factoryDAO?.notificationsDAO

    /**
     * Unsubscribes first so that calling this repeatedly never leaves two registrations, then
     * subscribes with a profile that depends on the account's product offer. The listed exceptions
     * are printed and swallowed, and because the Firebase step comes after the SDK call in the
     * same try, a failed SDK subscription also skips the Firebase observer.
     */
    fun subscribe() {
        try {

            unsubscribe()
            Log.d(TAG, "subscribe - ПОДПИСЫВАЕМСЯ НА НОТИФИКАЦИИ ")
            val uid = MetaDataManager.inst.getUID()
            val factoryDAO = MetaDataManager.factoryDAO!!
            val authorizationDAO = factoryDAO.authorizationDAO as AuthorizationDAO
            val productOfferId = authorizationDAO.serviceAccount.productOfferId
            // With productOfferId 42 the profile is "bchannel,epg,productOffer_42"; with a null id
            // it is just "bchannel,epg".
            val profile = "bchannel,epg" + if (productOfferId == null) "" else ",productOffer_$productOfferId"
            iNotificationDAO?.subscribe(uid, profile, this)


            subsribeFirebaseNotifications()

        } catch (e: TransportException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SdkException) {
            e.printStackTrace()
        }
    }

    /**
     * If the SDK unsubscribe throws, the Firebase observers stay attached, since their removal is
     * in the same try block.
     */
    fun unsubscribe() {
        Log.d(TAG, "subscribe - ОТПИСЫВАЕМСЯ ОТ НОТИФИКАЦИИ ")
        try {
            iNotificationDAO?.unsubscribe()
            unsubsribeFirebaseNotifications()
        } catch (e: TransportException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }



    /**
     * The observer is bound to the activity's lifecycle, so LiveData delivers on the main thread
     * and drops the observer when the activity is destroyed; context must be non-null here.
     */
    fun subsribeFirebaseNotifications() {
        Log.d(TAG, "subsribeFirebaseNotifications() called")
        FirebaseEvents.incomingMessage.observe(context!!, firebaseIncomingMessageObserver)
    }
    /**
     * Routes each message by its id: a positive id loads the message from the server through
     * onShowMessageById, while zero or a negative id shows the carried text directly. Nothing
     * happens when getContentIfNotHandled yields null.
     */
    val firebaseIncomingMessageObserver = object : Observer<LiveEvent<IncomingMessage>> {
        override fun onChanged(event: LiveEvent<IncomingMessage>) {
            Log.d(TAG, "Incoming event messsage recieved: $event")
            event.getContentIfNotHandled()?.let { message ->
                if (message.id > 0)
                    onShowMessageById(message.id)
                else
                    onShowMessage(message.message)
            }
        }
    }
    /**
     * removeObservers with an owner detaches every observer registered on incomingMessage for this
     * activity, not only firebaseIncomingMessageObserver.
     */
    fun unsubsribeFirebaseNotifications() {
        FirebaseEvents.incomingMessage.removeObservers(context!!)
    }
    override fun onFailure(rawNotification: String) {

    }

    override fun onNotification(sdpNotification: SdpNotification) {
        Log.d(TAG, "onNotification -$sdpNotification")

    }

    /**
     * Нотификация на принудительное обновление apk.
     */
    override fun onUpgradeApplication() {
        Log.d(TAG, "onUpgradeApplication - Нотификация на принудительное обновление apk ")
    }

    /**
     * Список записей телепередач (nPVR) изменился, перезагружаем его.
     */
    override fun onReloadNPVR() {
        Log.d(TAG, "onReloadNPVR - Нотификация об изменении запланированных/записанных ТВ-передач (nPVR) ")
        // A new NpvrManager is created for each notification, and both the success and error
        // callbacks do nothing here.
        NpvrManager().getRecords(object : NpvrManager.ICallback<List<RecordedProgramDomain>> {
            override fun onSuccess(obj: List<RecordedProgramDomain>) {
            }

            override fun onError(e: Throwable) {}
        })
    }

    /**
     * Список подключенных услуг изменился, обновляем подписки.
     */
    override fun onReloadServices() {
        Log.d(TAG, "onReloadServices - Нотификация об изменении подключенных услуг ")
        // The refresh is delegated to the SubscriptionsManager instance obtained for the current
        // activity.
        SubscriptionsManager.getInstance(context).update()
    }

    /**
     * Список избранных каналов изменился, перезагружаем его.
     */
    override fun onReloadFavoriteChannels() {
        Log.d(TAG, "onReloadServices - Нотификация об изменении избранных каналов ")
        val factoryDAO = MetaDataManager.factoryDAO!!
        val dao = Objects.requireNonNull(factoryDAO.favoritesDAO, "null cannot be cast to non-null type tv.caldalin.android.sdk.sdp.dao.FavoritesDAO") as FavoritesDAO
        // On success a FavoritesUpdatedEvent is posted on the bus. No error callback is given, so
        // a failed load posts nothing.
        FavoritesManager().loadFavorites("Channels", context, object : FavoritesManager.ICallback {
            override fun onSuccess() {
                BusProvider.getInstanceBus().post(FavoritesUpdatedEvent())
            }
        })
    }

    /**
     * Список избранных фильмов изменился, перезагружаем его.
     */
    override fun onReloadFavoriteMovies() {
        Log.d(TAG, "onReloadServices - Нотификация об изменении избранных фильмов ")
        val factoryDAO = MetaDataManager.factoryDAO!!
        val dao = Objects.requireNonNull(factoryDAO.favoritesDAO, "null cannot be cast to non-null type tv.caldalin.android.sdk.sdp.dao.FavoritesDAO") as FavoritesDAO
        // Movies post the same FavoritesUpdatedEvent type as channels, so a bus subscriber cannot
        // tell which list changed.
        FavoritesManager().loadFavorites("Movies", context, object : FavoritesManager.ICallback {
            override fun onSuccess() {
                BusProvider.getInstanceBus().post(FavoritesUpdatedEvent())
            }
        })
    }

    /**
     * Список сохраненных позиций просмотра изменился.
     */
    override fun onProfileSync() {
        Log.d(TAG, "onProfileSync - Нотификация об изменении сохраненных позиций просмотра ")
    }

    /**
     * Список купленных фильмов изменился, обновляем его.
     */
    override fun onPurchasedVodSync() {
        Log.d(TAG, "onPurchasedVodSync - Нотификация об изменении списка купленных фильмов ")
        // The refresh is delegated to the PurchasedMoviesManager instance obtained for the current
        // activity.
        PurchasedMoviesManager.getInstance(context).update()
    }

    override fun onRecommendationPackage(packageId: Long?) {
        Log.d(TAG, "onRecommendationPackage - Передача рекомендованного к покупке пакета ТВ-каналов ")
    }

    /**
     * Получение обновленного списка устройств.
     */
    override fun onReloadDeviceList() {
        Log.d(TAG, "onReloadDeviceList - Нотификация о перезагрузке списка устройств. Приходит на все устройства, подключенные к учетной записи. ")
        // The posted DevicesUpdatedEvent carries no list, and errors are ignored, so listeners are
        // only told that a reload succeeded.
        DeviceManager().loadDevices(object : DeviceManager.ICallback<List<Device>> {
            override fun onSuccess(devices: List<Device>) {
                BusProvider.getInstanceBus().post(DevicesUpdatedEvent())
            }

            override fun onError(error: Throwable) {}
        })
    }

    /**
     * Устройство удалено из группы: показываем сообщение и по его закрытию выходим из приложения.
     */
    override fun onDeletedFromGroup() {
        Log.d(TAG, "onDeletedFromGroup - Оповещение об удалении устройства из группы. Приходит на удаляемое из группы устройство ")
        context?.runOnUiThread {
        }
        // The app is exited only when the user closes the message, because exitApp runs inside the
        // message callback.
        val callback = ABaseMessageActivity.MessageCallback { SplashActivity.exitApp(context!!) }
        context!!.showMessage(EMessageType.MESSAGE_WITH_TEXT, context!!.getString(R.string.device_deleted_from_group), callback)
    }


    /**
     * Была произведена смена состояния учетной записи. Сохраняем новое состояние и реагируем на него.
     * @param state
     */
    override fun onUpdateStatus(state: ServiceAccountState) {
        Log.e(TAG, "onAccountStatusChanged. state: $state")
        val authorizationDAO = MetaDataManager.factoryDAO!!.authorizationDAO as AuthorizationDAO
        val serviceAccount = authorizationDAO.serviceAccount
        serviceAccount.serviceAccountState = state
        authorizationDAO.serviceAccount = serviceAccount

        // BLOCKED and FULLBLOCKED only show a message. CLOSED, TRIALCLOSED and DELETED restart at
        // the subclass's splash intent and finish the current activity.
        if (state === ServiceAccountState.BLOCKED) {
            if (context != null)
                context!!.showMessage(EMessageType.MESSAGE_PARTIAL_BLOCKED)
        } else if (state === ServiceAccountState.FULLBLOCKED) {
            if (context != null)
                context!!.showMessage(EMessageType.MESSAGE_FULL_BLOCKED_FROM_SPLASH)
        } else if (state === ServiceAccountState.CLOSED) {
            // Only CLOSED resets the "key_first_update" flag to false before restarting; the other
            // two restart branches leave it unchanged.
            PreferenceUtils.putBoolean("key_first_update", false)
            if (context != null)
                context!!.startActivity(buildIntentSplash(context!!))
            if (context != null)
                context!!.finish()
        } else if (state === ServiceAccountState.TRIALCLOSED) {
            if (context != null)
                context!!.startActivity(buildIntentSplash(context!!))
            if (context != null)
                context!!.finish()
        } else if (state === ServiceAccountState.DELETED) {
            if (context != null)
                context!!.startActivity(buildIntentSplash(context!!))
            if (context != null)
                context!!.finish()
        }
    }

    /**
     * Пришло сообщение которое надо показать.
     * Записываем пришедшее сообщение.
     * @param messageText - текст сообщения
     */
    override fun onShowMessage(messageText: String) {
        Log.i(TAG, "onShowMessage, text: $messageText")
        // The text is saved before the null check, so it is stored even when no activity is
        // attached to show it.
        PreferenceUtils.putString("key_message_text", messageText)
        if (context != null)
            context!!.showMessage(EMessageType.MESSAGE_SIMPLE, messageText)
    }


    /**
     * Пришло сообщение по id,
     * запускаем диалог загрузки сообщения с id
     * @param id
     */
    override fun onShowMessageById(id: Long) {
        Log.i(TAG, "onShowMessageById, id: $id")
        if (context != null)
            // The id is narrowed to Int, so values above Int.MAX_VALUE wrap; for example
            // 2147483648 becomes -2147483648.
            context!!.showDialog(MessageLoaderDialogFragment.newInstance(id.toInt()))

    }

    /**
     * Пришло ЭКСТРЕННОЕ сообщение.
     * Сохраняем полученное сообщение.
     * @param messageText - Сообщение для показа.(Безусловное).
     */
    override fun onShowEmergencyMessage(messageText: String) {
        Log.e(TAG, "onShowEmergencyMessage, messageText: $messageText")
        // Emergency text is kept under its own key, so it never overwrites the ordinary message
        // saved by onShowMessage.
        PreferenceUtils.putString("key_message_emergency_text", messageText)
        if (context != null)
            context!!.showMessage(EMessageType.MESSAGE_EMERGENCY, messageText)
    }

    /**
     * Used by the CLOSED, TRIALCLOSED and DELETED branches of onUpdateStatus, so each subclass
     * decides which splash screen the user returns to.
     */
    protected abstract fun buildIntentSplash(mContext: ABaseActivity): Intent
}
