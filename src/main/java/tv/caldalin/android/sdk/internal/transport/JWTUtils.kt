/*
 * Debug helper that splits a JWT on its dots and logs the header and payload segments, each
 * decoded from URL-safe Base64 into UTF-8 text; the signature segment is never decoded.
 */
package tv.caldalin.android.sdk.internal.transport

import android.util.Base64
import android.util.Log

import java.io.UnsupportedEncodingException

class JWTUtils {

    companion object {
        fun decoded(jwt: String) {
            try {
                // dropLastWhile strips trailing empty pieces, so "a.b." yields ["a", "b"].
                val chunks = jwt.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                Log.d("JWT_DECODED", "Header: " + getJson(chunks[0]))
                Log.d("JWT_DECODED", "Body: " + getJson(chunks[1]))
            } catch (e: UnsupportedEncodingException) {
            }
        }

        private fun getJson(strEncoded: String): String {
            val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
            return String(decodedBytes, Charsets.UTF_8)
        }
    }
}
