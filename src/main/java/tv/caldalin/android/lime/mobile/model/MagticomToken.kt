/*
 * Gson fills these nullable fields from JSON keys of the same names; a missing key leaves its
 * field null, and expires_in stays a string.
 */
package tv.caldalin.android.lime.mobile.model

import com.google.gson.annotations.SerializedName

data class MagticomToken(
    @SerializedName("access_token") val access_token: String? = null,
    @SerializedName("token_type") val token_type: String? = null,
    @SerializedName("refresh_token") val refresh_token: String? = null,
    @SerializedName("expires_in") val expires_in: String? = null,
    @SerializedName("scope") val scope: String? = null
)
