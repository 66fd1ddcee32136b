/*
 * Wraps a single form POST to the server for voucher activation, using one OkHttpClient shared
 * through the companion object. The device UID and the server URL are read from MetaDataManager on
 * every call, not cached. Every outcome is turned into a string, so a caller only compares the
 * result with "ok".
 */
package tv.caldalin.android.lime.mobile.ui.dialogs

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import tv.caldalin.android.lime.mobile.content.MetaDataManager

/** The voucher service of the MEDIANET portal on the app's server (key_server_url), called for the device by its UID. */
class MedianetBackend private constructor(private val client: OkHttpClient) {

    /**
     * Activates a prepaid voucher on the account the device belongs to. Answers "ok" when the
     * portal accepts it; otherwise the portal's message, or the transport error, to show the user.
     * Blocks, so it runs off the main thread.
     */
    fun postActivateVoucher(voucher: String): String {
        val body = FormBody.Builder()
                .add("voucher", voucher)
                .add("uid", MetaDataManager.getInst().getUID())
                .build()
        val request = Request.Builder()
                .url(MetaDataManager.getInst().serverUrl + "/voucher/activate")
                .post(body)
                .build()
        return try {
            // use closes the response on every path, including when reading the body throws.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    "ok"
                } else {
                    val message = response.body()?.string()
                    // A missing or blank body falls back to the HTTP reason phrase, so a 404 with
                    // an empty body returns its status message.
                    if (message.isNullOrBlank()) response.message() else message
                }
            }
        } catch (e: IOException) {
            // An IOException with no message falls back to its toString, so the result is never
            // null; other exception types propagate.
            e.message ?: e.toString()
        }
    }

    companion object {
        /**
         * Created once when the companion initialises, so every call shares one client and its
         * connection pool.
         */
        private val instance = MedianetBackend(OkHttpClient())

        fun getInstance(): MedianetBackend = instance
    }
}
