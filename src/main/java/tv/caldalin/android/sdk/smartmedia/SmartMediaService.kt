/*
 * Declares the Retrofit endpoints that fetch stream metadata and builds the client that serves
 * them. Each endpoint takes its full target address through @Url, and an absolute address there
 * replaces the base URL. Time ranges or offsets go out as query parameters, or a prepared body is
 * POSTed, and Gson converts each response into Result.
 */
package tv.caldalin.android.sdk.smartmedia

import android.net.Uri
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import tv.caldalin.android.sdk.smartmedia.data.Result

interface SmartMediaService {

    @GET
    fun loadAdvertisementFromMetadata(@Url url: Uri, @Query("timelineBegin") beginTime: Long, @Query("timelineEnd") endTime: Long): Call<Result>

    @GET
    fun loadStreamUrlFromMetadata(@Url url: Uri, @Query("utcStart") beginTime: Long, @Query("utcEnd") endTime: Long): Call<Result>

    @GET
    fun loadStreamUrlFromMetadata(@Url url: Uri, @Query("offset") offset: Long?): Call<Result>

    @POST
    fun loadStreamUrlFromMetadataWithPost(@Url url: Uri, @Body requestBody: RequestBody): Call<Result>

    companion object Factory {
        fun create(): SmartMediaService {

            val logging = HttpLoggingInterceptor()
            // set your desired log level
            logging.level = HttpLoggingInterceptor.Level.BODY

            val httpClient = OkHttpClient.Builder()
            // add logging as last interceptor
            httpClient.addInterceptor(logging)

            // Retrofit.Builder refuses to build without a base URL; relative @Url values would
            // resolve against this one.
            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .baseUrl("http://localhost")
                .build()


            return retrofit.create(SmartMediaService::class.java)
        }
    }

}
