package tv.caldalin.android.smartplayer.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class ConnectUtils {

    companion object {
        /** The online check's host and port: the code's public DNS server, unless the setting connect.check.host (host:port) names another. */
        fun checkAddress(): InetSocketAddress {
            val address = System.getProperty("connect.check.host", "8.8.8.8:53")
            return InetSocketAddress(address.substringBeforeLast(':'), address.substringAfterLast(':').toInt())
        }
    }

    interface Callback {
        fun onResult(isOnline: Boolean)
    }

    /**
     * A null context counts as connected, so callers without a context are not blocked.
     */
    fun isHaveConnection(context: Context?):Boolean {
        if (context == null) return true

        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        } catch (e: NullPointerException) {
            return false
        }
    }

    /**
     * Blocks for up to 1500 ms on the socket connect, so it must not run on the main thread.
     */
    fun isOnline(): Boolean {
        var isOnline = false

        try {
            val socket = Socket()
            // TCP reachability of the check host (a public DNS server on port 53 by default) is used as the
            // online test; any IOException, timeout included, means offline.
            socket.connect(checkAddress(), 1500)

            socket.close()
            isOnline = true
        } catch (e: IOException) {
            isOnline = false
        }

        return isOnline
    }

    fun isOnline(callback:Callback) {
        // Runs the same check off the main thread and delivers the result through onPostExecute on
        // the main thread.
        InternetConnectionAsyncTask(callback).execute()
    }


    class InternetConnectionAsyncTask(val callback: Callback) : AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void): Boolean? {
            var isOnline = false

            try {
                val socket = Socket()
                socket.connect(checkAddress(), 1500)

                socket.close()
                isOnline = true
            } catch (e: IOException) {
                isOnline = false

            }

            return isOnline
        }

        override fun onPostExecute(isOnline: Boolean) {
            callback.onResult(isOnline)
        }
    }

}
