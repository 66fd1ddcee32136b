/*
 * Translates each remote-control button press into one integer key code and passes it to the
 * callback given to init. Every click handler forwards exactly one fixed code field through
 * sendNotify, so init must run before any press. Nothing changes between presses, so the same
 * button always yields the same code.
 */
package tv.caldalin.android.lime.mobile.content

class RemoteControlsWorkerImpl: RemoteControlsWorker {

    // Key codes follow Qt's key numbering
    private val keyMediaLast = 16842751
    /**
     * keyUser is one past keyMediaLast, 16842752, and is the base for the offset keys below:
     * channel_up is 16842758, channel_down 16842759 and back 16842764.
     */
    private val keyUser = keyMediaLast+1
    private val power = 16777363
    private val mute = 16777329
    private val back = keyUser+12
    private val home = 16777232
    private val menu = 16777301
    private val ok = 16777220
    private val joy_up = 16777235
    private val joy_left = 16777234
    private val joy_right = 16777236
    private val joy_down = 16777237
    private val volume_up = 16777330
    private val volume_down = 16777328
    private val channel_up = keyUser+6
    private val channel_down = keyUser+7
    /**
     * lastchannel, vod and tv are not literals but framework attribute resource IDs from
     * android.R.attr, so their values come from the Android SDK.
     */
    private val lastchannel = android.R.attr.persistent
    private val play_rew = 16777313
    /**
     * play_pause is keyUser itself, 16842752, with no offset added.
     */
    private val play_pause = keyUser
    private val play_ff = 16777314
    /**
     * Digit buttons use the character codes of '0' to '9', so btn1 is 49 and btn0 is 48.
     */
    private val btn1 = 49
    private val btn2 = 50
    private val btn3 = 51
    private val btn4 = 52
    private val btn5 = 53
    private val btn6 = 54
    private val btn7 = 55
    private val btn8 = 56
    private val btn9 = 57
    private val btn0 = 48
    private val vod = android.R.attr.allowClearUserData
    private val tv = android.R.attr.manageSpaceActivity

    private var keyCode = 0

    /**
     * Set only by init; because it is lateinit, a click before init throws
     * UninitializedPropertyAccessException when sendNotify reads it.
     */
    private lateinit var sendNotification: (Int) -> Unit

    override fun init(sendNotification: (Int) -> Unit) {
        this.sendNotification = sendNotification
    }

    /**
     * Single path for every handler; the callback runs directly on whatever thread delivered the
     * click.
     */
    private fun sendNotify(key: Int) {
        sendNotification.invoke(key)
    }

        override fun onJoystickUpClick() {
            sendNotify(joy_up)
        }

        override fun onJoystickDownClick() {
            sendNotify(joy_down)
        }

        override fun onJoystickLeftClick() {
            sendNotify(joy_left)
        }

        override fun onJoystickRightClick() {
            sendNotify(joy_right)
        }

        override fun onOkClick() {
            sendNotify(ok)
        }


        override fun onPowerClick() {
            sendNotify(power)
        }


        override fun onMuteVolumeClick() {
            sendNotify(mute)
        }

        override fun onMenuClick() {
            sendNotify(menu)
        }

        override fun onHomeClick() {
            sendNotify(home)
        }

        override fun onTvClick() {
            sendNotify(tv)
        }

        override fun onVodClick() {
            sendNotify(vod)
        }

        override fun onVolumeUpClick() {
            sendNotify(volume_up)
        }

        override fun onVolumeDownClick() {
            sendNotify(volume_down)
        }

        override fun onChannelUpClick() {
            sendNotify(channel_up)
        }

        override fun onChannelDownClick() {
            sendNotify(channel_down)
        }

        override fun onPlayRewClick() {
            sendNotify(play_rew)
        }

        override fun onPlayPauseClick() {
            sendNotify(play_pause)

        }

        override fun onPlayFfClick() {
            sendNotify(play_ff)

        }

        override fun onLastChannelClick() {
            sendNotify(lastchannel)
        }

        override fun onBtn0Click() {
            sendNotify(btn0)

        }
        override fun onBtn1Click() {
            sendNotify(btn1)

        }
        override fun onBtn2Click() {
            sendNotify(btn2)

        }
        override fun onBtn3Click() {
            sendNotify(btn3)

        }
        override fun onBtn4Click() {
            sendNotify(btn4)

        }
        override fun onBtn5Click() {
            sendNotify(btn5)

        }
        override fun onBtn6Click() {
            sendNotify(btn6)

        }
        override fun onBtn7Click() {
            sendNotify(btn7)

        }
        override fun onBtn8Click() {
            sendNotify(btn8)

        }
        override fun onBtn9Click() {
            sendNotify(btn9)

        }
}
