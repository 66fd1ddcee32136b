/*
 * Declares Retrofit form-encoded POST calls: two share the OAuth token endpoint, trading an
 * authorization code or a refresh token for a MagticomToken, and a third posts an access token to
 * the ott path.
 */
package com.fenronix.testauthorize

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import tv.caldalin.android.lime.mobile.model.MagticomToken

interface MagticomService {

    /**
     * Callers usually pass only the code, and defaults fill the grant type and redirect URI.
     */
    @FormUrlEncoded
    @POST("/auth/oauth/token")
    fun checkUser(
        @Field("code") code: String,
        @Field("grant_type") type: String = "authorization_code",
        @Field("redirect_uri") redirect_uri: String = "magtenticator://auth"
    ): Call<MagticomToken>

    @FormUrlEncoded
    @POST("/auth/oauth/token")
    fun updateUser(
        @Field("refresh_token") token: String,
        @Field("grant_type") type: String = "refresh_token"
    ): Call<MagticomToken>


    @FormUrlEncoded
    @POST("/ott")
    fun authUser(@Field("access_token") ottAccessToken: String): Call<String>
}
