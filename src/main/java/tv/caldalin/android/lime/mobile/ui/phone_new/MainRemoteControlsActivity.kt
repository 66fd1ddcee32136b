/*
 * Turns the phone into a remote control and forwards each button press to a RemoteControlsWorker.
 * Touch listeners on the joystick, volume and channel buttons call the worker on press and swap
 * one shared ImageView to a pressed picture, restoring it on release. Click listeners pass the
 * other buttons straight to the worker. In onCreate the worker is handed a callback that starts
 * RemoteControlsNotificationService with a key code, so a press travels from button to worker to
 * service. Once the layout is attached, showPopupWindow either asks the user to log in, offers a
 * device picker, stores the only device, or reports that none were found.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.DeviceWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.content.RemoteControlsWorker
import tv.caldalin.android.lime.mobile.content.RemoteControlsWorkerImpl
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask
import tv.caldalin.android.lime.mobile.services.RemoteControlsNotificationService
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.popups.DevicesPopupBuilder
import tv.caldalin.android.lime.mobile.ui.base.popups.RemoteControlsSettingsPopupBuilder
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remote_controls.SearchFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

/**
 * Views are looked up by id only after setContentView in onCreate, so no listener or lazy view may
 * be touched before that.
 */
class MainRemoteControlsActivity : ABaseMessageActivity() {
    /**
     * On ACTION_DOWN the touched view's id picks both a worker command and the pressed joystick
     * picture. For example, remoteLeftBtn calls onJoystickLeftClick and shows ic_joystick_left. An
     * unknown id sends nothing and shows the neutral ic_joystick. ACTION_UP restores the neutral
     * picture, and other actions, such as moves, leave the image as it is.
     */
    private val joystickBtnTouchListener = View.OnTouchListener { v, event ->
        val action = event?.action
        if (action != null) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    val id = v?.id
                    val drawableResId = when (id) {
                        R.id.remoteUpBtn -> {
                            remoteControlsWorker.onJoystickUpClick()
                            R.drawable.ic_joystick_up
                        }
                        R.id.remoteLeftBtn -> {
                            remoteControlsWorker.onJoystickLeftClick()
                            R.drawable.ic_joystick_left
                        }
                        R.id.remoteRightBtn -> {
                            remoteControlsWorker.onJoystickRightClick()
                            R.drawable.ic_joystick_right
                        }
                        R.id.remoteDownBtn -> {
                            remoteControlsWorker.onJoystickDownClick()
                            R.drawable.ic_joystick_down
                        }
                        else -> {
                            R.drawable.ic_joystick
                        }
                    }
                    // Clearing the drawable first resets the ImageView's remembered resource id,
                    // so setImageResource reloads even when the same id is set twice in a row.
                    joystick.setImageDrawable(null)
                    joystick.setImageResource(drawableResId)
                }

                MotionEvent.ACTION_UP -> {
                    joystick.setImageDrawable(null)
                    joystick.setImageResource(R.drawable.ic_joystick)
                }
            }
        }

        // Returning true consumes the gesture, which is what makes the matching ACTION_UP reach
        // this listener. Returning false on ACTION_DOWN would mean no later events and a picture
        // stuck in the pressed state.
        return@OnTouchListener true
    }

    /**
     * Same press and release pattern as the joystick, but for the two volume buttons that share
     * the remoteVolume image. Only remoteVolumeUp and remoteVolumeDown send a command.
     */
    private val volumeBtnTouchListener = View.OnTouchListener { v, event ->
        val action = event?.action
        if (action != null) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    val id = v?.id
                    val drawableResId = when (id) {
                        R.id.remoteVolumeUp -> {
                            remoteControlsWorker.onVolumeUpClick()
                            R.drawable.ic_volume_up
                        }
                        R.id.remoteVolumeDown -> {
                            remoteControlsWorker.onVolumeDownClick()
                            R.drawable.ic_volume_down
                        }
                        else -> {
                            R.drawable.ic_volume
                        }
                    }
                    remoteVolume.setImageDrawable(null)
                    remoteVolume.setImageResource(drawableResId)
                }

                MotionEvent.ACTION_UP -> {
                    remoteVolume.setImageDrawable(null)
                    remoteVolume.setImageResource(R.drawable.ic_volume)
                }
            }
        }

        return@OnTouchListener true
    }

    /**
     * Same pattern for the two channel buttons that share the remoteChannel image. Any other id
     * only shows the neutral ic_channel.
     */
    private val channelBtnTouchListener = View.OnTouchListener { v, event ->
        val action = event?.action
        if (action != null) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    val id = v?.id
                    val drawableResId = when (id) {
                        R.id.remoteChannelUp -> {
                            remoteControlsWorker.onChannelUpClick()
                            R.drawable.ic_channel_up
                        }
                        R.id.remoteChannelDown -> {
                            remoteControlsWorker.onChannelDownClick()
                            R.drawable.ic_channel_down
                        }
                        else -> {
                            R.drawable.ic_channel
                        }
                    }
                    remoteChannel.setImageDrawable(null)
                    remoteChannel.setImageResource(drawableResId)
                }

                MotionEvent.ACTION_UP -> {
                    remoteChannel.setImageDrawable(null)
                    remoteChannel.setImageResource(R.drawable.ic_channel)
                }
            }
        }

        return@OnTouchListener true
    }

    /**
     * Maps single-tap buttons to worker calls one to one. An id not listed here does nothing.
     */
    private val btnClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.remotePower -> {
                remoteControlsWorker.onPowerClick()
            }

            R.id.remoteHome -> {
                remoteControlsWorker.onHomeClick()
            }

            R.id.remoteMenu -> {
                remoteControlsWorker.onMenuClick()
            }

            R.id.remoteOk -> {
                remoteControlsWorker.onOkClick()
            }

            R.id.remotePlayRew -> {
                remoteControlsWorker.onPlayRewClick()
            }

            R.id.remotePlayPause -> {
                remoteControlsWorker.onPlayPauseClick()
            }

            R.id.remotePlayFf -> {
                remoteControlsWorker.onPlayFfClick()
            }

            R.id.remoteTv -> {
                remoteControlsWorker.onTvClick()
            }

            R.id.remoteVod -> {
                remoteControlsWorker.onVodClick()
            }

            R.id.remoteMuteVolume -> {
                remoteControlsWorker.onMuteVolumeClick()
            }
        }
    }

    /**
     * Handles the digit pad and last-channel by calling the worker. Settings and search are also
     * routed here, but they open UI instead of sending a command.
     */
    private val btnNumClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.remoteLastChannel -> {
                remoteControlsWorker.onLastChannelClick()
            }

            R.id.remoteBtn0 -> {
                remoteControlsWorker.onBtn0Click()
            }

            R.id.remoteBtn1 -> {
                remoteControlsWorker.onBtn1Click()
            }

            R.id.remoteBtn2 -> {
                remoteControlsWorker.onBtn2Click()
            }

            R.id.remoteBtn3 -> {
                remoteControlsWorker.onBtn3Click()
            }

            R.id.remoteBtn4 -> {
                remoteControlsWorker.onBtn4Click()
            }

            R.id.remoteBtn5 -> {
                remoteControlsWorker.onBtn5Click()
            }

            R.id.remoteBtn6 -> {
                remoteControlsWorker.onBtn6Click()
            }

            R.id.remoteBtn7 -> {
                remoteControlsWorker.onBtn7Click()
            }

            R.id.remoteBtn8 -> {
                remoteControlsWorker.onBtn8Click()
            }

            R.id.remoteBtn9 -> {
                remoteControlsWorker.onBtn9Click()
            }

            R.id.remoteSettings -> {
                // The settings popup is built with a listener bound to this activity, so the popup
                // can call back into it.
                val remoteControlsSettingsPopupBuilder = RemoteControlsSettingsPopupBuilder(baseContext, RemoteControlsSettingsListener(this))
                // generatePopup may return null, in which case nothing is shown. The transparent
                // background lets the popup's own layout define its look, and the focusable popup
                // receives key events while open.
                remoteControlsSettingsPopupBuilder.generatePopup()?.apply {
                    setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(baseContext, R.color.transparent)))
                    setOutsideTouchable(false)
                    isFocusable = true
                    // mainContent is assigned in onCreate, before any click can arrive, so the
                    // lateinit is set by the time this runs.
                    showAtLocation(mainContent, Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                }
            }

            R.id.remoteSearch -> {
                // SearchFragment is laid over the whole content area and put on the support back
                // stack, so Back removes it.
                supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, SearchFragment())
                        .addToBackStack(null)
                        .commit()
            }
        }
    }

    /**
     * Lazy lookups defer findViewById to the first touch, which always comes after setContentView.
     * Each view is then cached for the activity's lifetime.
     */
    private val joystick by lazy { findViewById<ImageView>(R.id.joystick) }
    private val remoteVolume by lazy { findViewById<ImageView>(R.id.remoteVolume) }
    private val remoteChannel by lazy { findViewById<ImageView>(R.id.remoteChannel) }
    /**
     * Used as the anchor for every popup. Reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainContent: View

    /**
     * Created with the activity but not usable for sending until init receives its key-code
     * callback in onCreate.
     */
    private val remoteControlsWorker: RemoteControlsWorker = RemoteControlsWorkerImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the init calls below, because they find buttons by id in this layout.
        setContentView(R.layout.activity_main_remote_controls)

        initBtnTouchListeners()
        initBtnClickListeners()
        initNumBtnClickListeners()

        // Every key code the worker produces is sent through sendNotificationToSTB, which starts
        // the notification service.
        remoteControlsWorker.init { keyCode -> sendNotificationToSTB(keyCode) }

        mainContent = findViewById(R.id.mainContent)

        // Posting delays the popup until the view is attached, so showAtLocation has a window to
        // attach to. Calling it directly in onCreate would run before the view is attached.
        mainContent.post {
            showPopupWindow(mainContent)
        }
    }

    /**
     * Wires the single-command buttons. A button missing from this list never reaches
     * btnClickListener.
     */
    private fun initBtnClickListeners() {
        findViewById<View>(R.id.remoteOk).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remotePower).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteMuteVolume).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteTv).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteHome).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteMenu).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteVod).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remotePlayRew).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remotePlayPause).setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remotePlayFf).setOnClickListener(btnClickListener)
    }

    private fun initNumBtnClickListeners() {
        findViewById<View>(R.id.remoteBtn0).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn1).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn2).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn3).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn4).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn5).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn6).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn7).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn8).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn9).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteLastChannel).setOnClickListener(btnNumClickListener)
        // Settings and search are registered with the number listener because their branches live
        // in btnNumClickListener.
        findViewById<View>(R.id.remoteSettings).setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteSearch).setOnClickListener(btnNumClickListener)
    }

    /**
     * Press and release buttons use touch listeners instead of click listeners, so the pressed
     * picture can show while the finger is down.
     */
    private fun initBtnTouchListeners() {
        findViewById<View>(R.id.remoteUpBtn).setOnTouchListener(joystickBtnTouchListener)
        findViewById<View>(R.id.remoteLeftBtn).setOnTouchListener(joystickBtnTouchListener)
        findViewById<View>(R.id.remoteRightBtn).setOnTouchListener(joystickBtnTouchListener)
        findViewById<View>(R.id.remoteDownBtn).setOnTouchListener(joystickBtnTouchListener)
        findViewById<View>(R.id.remoteVolumeUp).setOnTouchListener(volumeBtnTouchListener)
        findViewById<View>(R.id.remoteVolumeDown).setOnTouchListener(volumeBtnTouchListener)
        findViewById<View>(R.id.remoteChannelUp).setOnTouchListener(channelBtnTouchListener)
        findViewById<View>(R.id.remoteChannelDown).setOnTouchListener(channelBtnTouchListener)
    }


    /**
     * This screen has no main progress indicator, so the call is ignored.
     */
    override fun setVisibilityMainProgress(visibility: Int) {}

    /**
     * No notification-deletion service is started from this screen.
     */
    override fun startDeleteNotificationService(notificationId: Long) {}

    /**
     * Decides how to link a device. If MetaDataManager.isMultiroom is false, the login dialog is
     * shown instead. If a uid is already linked, it returns early unless called from settings.
     * Otherwise the device count chooses the outcome: for example, 3 devices show a picker, 1 is
     * linked silently, and 0 shows a not-found message.
     */
    fun showPopupWindow(mainContent: View, fromSettings: Boolean = false) {
        if (!MetaDataManager.isMultiroom) {
            showLoginDialog()
            return
        } else {
            // This is the same key written at the single-device branch below. An empty or absent
            // value counts as not linked.
            val linkedUid = PreferenceUtils.getString("key_link_stb_uid", "")
            if (!linkedUid.isNullOrEmpty() && !fromSettings) return
        }

        val availableDevices = DeviceWorker.getStbAndSmartTvDeviceList()
        if (availableDevices.size > 1) {
            DevicesPopupBuilder(baseContext, LinkStbDeviceListener(), false)
                    .let {
                        val popup = it.generateDevicesPopup(availableDevices)
                        popup?.apply {
                            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(baseContext, R.color.transparent)))
                            setOutsideTouchable(false)
                            isFocusable = true
                            showAtLocation(mainContent, Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                        }
                    }
        } else if (availableDevices.size == 1) {
            // With exactly one device, its uid is stored without asking and no popup or message is
            // shown.
            PreferenceUtils.putString("key_link_stb_uid", availableDevices[0].uid)
        } else {
            // Shown when the list is empty, including when opened from settings.
            val notFoundMessage = getString(R.string.message_devices_not_found)
            showMessage(EMessageType.MESSAGE_WITH_TEXT, notFoundMessage)
        }
    }

    /**
     * Builds a login dialog whose listener reports outcomes through showMessage. An empty server
     * message falls back to a generic message type.
     */
    private fun showLoginDialog() {
        val fragment = LoginDialogFragment.newInstance(object : LoginTask.IResponseListener {
            override fun onLoginIncorrect(message: String) {
                if (!TextUtils.isEmpty(message)) {
                    showMessage(EMessageType.MESSAGE_WITH_TEXT, message)
                } else {
                    showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD)
                }
            }

            override fun onLoginCorrect() {
                // After a successful login, key_first_update is cleared, the app restarts at
                // SplashActivity, and this activity finishes so Back does not return to it.
                PreferenceUtils.putBoolean("key_first_update", false)
                startActivity(SplashActivity.buildIntent(baseContext))
                finish()
            }

            override fun onError(message: String) {
                if (!TextUtils.isEmpty(message)) {
                    showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED_FROM_SERVER, message)
                } else {
                    showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED)
                }
            }
        })
        showDialog(fragment)
    }

    /**
     * Starts the service once per key code; the service then handles delivery.
     */
    private fun sendNotificationToSTB(keyCode: Int) {
        RemoteControlsNotificationService.startService(this, keyCode)
    }

    /**
     * Checks the framework fragmentManager's back stack. When it is empty, the default Back
     * handling runs; otherwise one entry is popped and the activity stays open.
     */
    override fun onBackPressed() {
        if (fragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            fragmentManager.popBackStack()
        }
    }
}
