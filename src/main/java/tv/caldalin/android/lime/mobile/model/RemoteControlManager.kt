/*
 * Sends key presses to another device, named by remoteUid, as command strings passed to the
 * notifications DAO. Each OnKeyPress override builds a keyPress command with its fixed key code
 * and runs a new OnKeyPress task, so the send happens off the calling thread.
 */
package tv.caldalin.android.lime.mobile.model

import android.content.Context
import android.os.AsyncTask
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.ui.overall.fragments.IBaseRemotePlayingFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.NotificationsDAO

class RemoteControlManager(private val remoteUid: String, context: Context) : IBaseRemotePlayingFragment {

    private val KEY_CENTER = 16777220
    private val KEY_UP = 16777235
    private val KEY_DOWN = 16777237
    private val KEY_LEFT = 16777234
    private val KEY_RIGHT = 16777236
    /**
     * The non-null cast throws if the factory or its DAO is null, so construction fails.
     */
    private val notificationDAO: NotificationsDAO = MetaDataManager.getFactoryDAO()?.notificationsDAO as NotificationsDAO
    private var myUid: String? = null

    /**
     * The stored server uid is used when present; an empty stored value falls back to the device
     * id.
     */
    init {
        myUid = PreferenceUtils.getString("key_server_device_uid", "")
        if (myUid == "") {
            myUid = MetaDataManager.getDeviceId(context)
        }
    }

    override fun OnKeyPressUp(){onKeyPress(generateRemoteKeyPressControlNotification(KEY_UP))}
    override fun OnKeyPressDown(){onKeyPress(generateRemoteKeyPressControlNotification(KEY_DOWN))}
    override fun OnKeyPressCenter(){onKeyPress(generateRemoteKeyPressControlNotification(KEY_CENTER))}
    override fun OnKeyPressLeft(){onKeyPress(generateRemoteKeyPressControlNotification(KEY_LEFT))}
    override fun OnKeyPressRight(){onKeyPress(generateRemoteKeyPressControlNotification(KEY_RIGHT))}

    private fun onKeyPress(keyPress: String) {
        OnKeyPress().execute(keyPress)
    }

    inner class OnKeyPress : AsyncTask<String, Void, Void>() {

        override fun doInBackground(vararg keyPress: String): Void? {
            try {
                // Only the first argument is sent; an SdkException is printed and the press
                // dropped, while other exceptions are not caught here.
                notificationDAO.notifyByUID(remoteUid, keyPress[0])
            } catch (e: SdkException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {

        }
    }

    companion object {
        /**
         * Example: KEY_UP gives
         * command?commandType=Control&commandName=appCommand&action=keyPress&keyCode=16777235.
         */
        fun generateRemoteKeyPressControlNotification(keyCode: Int): String {
            var retStr = "command?commandType=Control&commandName=appCommand"
            retStr += "&action=" + "keyPress"
            retStr += "&keyCode=" + keyCode
            return retStr

        }

        /**
         * Inserts the arguments as given, with no encoding: action x, params p and text t end in
         * &action=x&p=t.
         */
        fun generateRemoteKeyPressControlNotification(action: String, params: String, text: String): String {
            val retStr = "command?commandType=Control&commandName=appCommand" + "&action=" + action + "&" + params + "=" + text
            return retStr
        }
    }
}
