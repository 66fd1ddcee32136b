/*
 * Declares the handlers a remote-control screen calls, one for each button. The init method
 * supplies a callback that accepts an Int.
 */
package tv.caldalin.android.lime.mobile.content

interface RemoteControlsWorker {
    /**
     * Receives the callback the implementation can invoke with an Int.
     */
    fun init(sendNotification: (Int) -> Unit)
    fun onPlayPauseClick()

    fun onPlayRewClick()

    fun onVolumeDownClick()

    fun onHomeClick()

    fun onMuteVolumeClick()

    fun onJoystickUpClick()

    fun onJoystickLeftClick()

    fun onJoystickRightClick()

    fun onJoystickDownClick()

    fun onBtn0Click()

    fun onBtn1Click()

    fun onBtn2Click()

    fun onBtn3Click()

    fun onBtn4Click()

    fun onBtn5Click()

    fun onBtn6Click()

    fun onBtn7Click()

    fun onBtn8Click()

    fun onBtn9Click()

    fun onTvClick()

    fun onVodClick()

    fun onLastChannelClick()

    fun onOkClick()

    fun onMenuClick()

    fun onVolumeUpClick()

    fun onChannelUpClick()

    fun onPlayFfClick()

    fun onPowerClick()

    fun onChannelDownClick()
}
