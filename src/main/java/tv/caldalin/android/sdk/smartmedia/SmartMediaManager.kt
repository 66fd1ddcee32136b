/*
 * Turns a stream address into its metadata.json address and fetches ad timeline events or a
 * playable stream URL from that metadata through the Retrofit service built in init. Each load
 * method builds a call and enqueues it asynchronously. The outcome goes to one of the two listener
 * interfaces: onResult with the parsed data, or onError when the body is missing or the request
 * fails. Successful ad loads store their events in timeLineEvents, and several failure paths clear
 * it, so the field reflects whichever callback ran last. One shared instance is exposed through
 * the companion.
 */
package tv.caldalin.android.sdk.smartmedia

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import java.util.Arrays
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tv.caldalin.android.sdk.smartmedia.data.Event
import tv.caldalin.android.sdk.smartmedia.data.Result

class SmartMediaManager {

    companion object {

        /**
         * Scheme identifier string for SCTE-35 binary ad markers.
         */
        val ADV_TAG_SCHEME = "urn:scte:scte35:2013:bin"

        /**
         * The instance is created when the companion object is initialized; the synchronized
         * getter only guards reading it.
         */
        @get:Synchronized
        val instance: SmartMediaManager = SmartMediaManager()

    }

    internal val TAG = "SmartMediaManager"

    /**
     * Every load method calls through this with a safe call, so if it were null the request would
     * be skipped and neither listener method would run.
     */
    private var service: SmartMediaService? = null

    /**
     * Set only by the callbacks, never by callers; it is null until the first ad load completes
     * and after an empty body or a failure.
     */
    var timeLineEvents: List<Event>? = null
        private set

    init {
        service = SmartMediaService.create()
    }

    fun getMetadataUrl(url: Uri): Uri {

        val builder = Uri.Builder()

        builder.scheme(url.scheme)
            .encodedAuthority(url.encodedAuthority)
            .path(url.path)

        val urlStr = builder.build().toString()
        val segs = urlStr.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (segs.size > 1) {

            if (segs[segs.size - 1].equals("metadata.json", ignoreCase = true)) {

                return url

            } else {

                return Uri.parse(
                    TextUtils.join(
                        "/",
                        Arrays.copyOf(segs, segs.size - 1)
                    ) + "/metadata.json"
                )

            }

        }

        // Reached when the rebuilt string contains no "/", such as an empty Uri.
        return Uri.EMPTY
    }

    fun isMetadataUrl(url: Uri): Boolean {

        val builder = Uri.Builder()

        builder.scheme(url.scheme)
            .authority(url.authority)
            .path(url.path)

        val urlStr = builder.build().toString()
        val segs = urlStr.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (segs.size > 1) {

            if (segs[segs.size - 1].equals("metadata.json", ignoreCase = true)) {

                return true

            } else {

                val origUrlStr = url.toString()
                if (origUrlStr.contains("metadata.json"))
                    return true

            }

        }

        return false
    }

    /**
     * Requests the events between beginTime and endTime as the timelineBegin/timelineEnd query
     * parameters.
     */
    fun loadAdvertisement(url: Uri, beginTime: Long, endTime: Long, callback: IAdvMetaDataListener) {

        val callResp = service?.loadAdvertisementFromMetadata(url, beginTime, endTime)

        callResp?.enqueue(object : Callback<Result> {

                override fun onResponse(call: Call<Result>, response: Response<Result>) {

                    val result = response.body()

                    if (result != null) {

                        timeLineEvents = result.timeline?.events

                        Log.d(TAG, "Loaded adv positions: " + result)

                        // A body with no timeline or events still counts as success: the listener
                        // gets an empty list while timeLineEvents is left null.
                        callback.onResult(result.timeline?.events ?: ArrayList<Event>())

                    } else {

                        timeLineEvents = null

                        Log.w(TAG, "Adv positions loading error")

                        callback.onError()

                    }

                }

                override fun onFailure(call: Call<Result>, t: Throwable) {

                    timeLineEvents = null

                    Log.w(TAG, "Adv positions loading error" + t.message)

                    callback.onError()
                }

            })

    }

    /**
     * Sends the range as utcStart/utcEnd and reports the first variant's URL with an empty license
     * URL.
     */
    fun loadStreamUrl(url: Uri, beginTime: Long, endTime: Long, callback: IUrlMetaDataListener) {

        Log.d(TAG, "loadStreamUrl, beginTime " + beginTime + ", beginTime " + endTime)

        val callResp = service?.loadStreamUrlFromMetadata(url, beginTime, endTime)

        callResp?.enqueue(object : Callback<Result> {

                override fun onResponse(call: Call<Result>, response: Response<Result>) {

                    val result = response.body()

                    if (result != null) {

                        var streamUrl: Uri? = url
                        // With no variants, the input url itself is reported as the stream URL.
                        if (result.variants != null && !result.variants!!.isEmpty()) {

                            streamUrl = Uri.parse(result.variants!![0].url)

                        }

                        Log.d(TAG, "Loaded stream url: " + streamUrl)

                        callback.onResult(streamUrl ?: Uri.EMPTY, Uri.EMPTY)

                    } else {

                        Log.w(TAG, "stream url loading error")

                        callback.onError()

                    }

                }

                override fun onFailure(call: Call<Result>, t: Throwable) {

                    Log.w(TAG, "stream url loading error" + t.message)

                    callback.onError()
                }

            })

    }

    /**
     * The offset is truncated toward zero, so 12.9 becomes 12. A null offset stays null, and
     * Retrofit then omits the query parameter.
     */
    fun loadStreamUrl(url: Uri, offset: Double?, callback: IUrlMetaDataListener) {

        val longOffset = if (offset != null)
            offset.toLong()
        else
            null

        Log.d(TAG, "loadStreamUrl, longOffset" + longOffset)

        val callResp = service?.loadStreamUrlFromMetadata(url, longOffset)

        callResp?.enqueue(object : Callback<Result> {

                override fun onResponse(call: Call<Result>, response: Response<Result>) {

                    val result = response.body()

                    if (result != null) {

                        var streamUrl: Uri? = url
                        if (result.variants != null && !result.variants!!.isEmpty()) {

                            streamUrl = Uri.parse(result.variants!![0].url)

                        }

                        Log.d(TAG, "Loaded stream url: " + streamUrl)

                        callback.onResult(streamUrl ?: Uri.EMPTY, Uri.EMPTY)

                    } else {

                        Log.w(TAG, "stream url loading error")

                        callback.onError()

                    }

                }

                override fun onFailure(call: Call<Result>, t: Throwable) {

                    timeLineEvents = null

                    Log.w(TAG, "stream url loading error" + t.message)

                    callback.onError()
                }

            })

    }

    /**
     * Keys starting with "_" are control values and are kept out of the JSON body. For
     * {"_offset":"30","a":"1"}, the body is {"a":"1"} and the request goes to url?offset=30. Only
     * this overload can report a license URL.
     */
    fun loadStreamUrl(url: Uri, parameters: Map<String, String>, callback: IUrlMetaDataListener) {

        val filteredParameters = HashMap<String, String>()

        for ((key, value) in parameters) {

            if (!key.startsWith("_")) {

                filteredParameters[key] = value

            }

        }

        val body = JSONObject(filteredParameters.toMap()).toString()
        Log.d(TAG, "loadStreamUrl, body " + body + ", all params: " + parameters)
        val postRawBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            body
        )

        // This address, including the appended offset, is also the fallback stream URL when no
        // DASH variant is found.
        var uriWithParams = url

        if (parameters["_offset"] != null)
            uriWithParams = url.buildUpon().appendQueryParameter(
                "offset",
                parameters["_offset"]
            ).build()

        val callResp =
            service?.loadStreamUrlFromMetadataWithPost(uriWithParams, postRawBody)

        callResp?.enqueue(object : Callback<Result> {

                override fun onResponse(call: Call<Result>, response: Response<Result>) {

                    val result = response.body()

                    if (result != null) {

                        var streamUrl: Uri? = uriWithParams
                        var licenseUrl: Uri? = Uri.EMPTY
                        if (result.variants != null && !result.variants!!.isEmpty()) {

                            // Only a variant whose proto is "dash" in any case is used, taking the
                            // first match. Its first DRM entry supplies the license URL, which
                            // otherwise stays Uri.EMPTY.
                            val dashVariant = result.variants!!.firstOrNull { it.proto?.lowercase() == "dash" }
                            if (dashVariant != null) {

                                streamUrl = Uri.parse(dashVariant.url)
                                if (dashVariant.drm != null && !dashVariant.drm!!.isEmpty()) {

                                    licenseUrl =  Uri.parse(dashVariant.drm!![0].url)

                                }

                            }

                        }

                        Log.d(TAG, "Loaded stream url: " + streamUrl)

                        callback.onResult(streamUrl ?: Uri.EMPTY, licenseUrl ?: Uri.EMPTY)

                    } else {

                        Log.w(TAG, "stream url loading error")

                        callback.onError()

                    }

                }

                override fun onFailure(call: Call<Result>, t: Throwable) {

                    timeLineEvents = null

                    Log.w(TAG, "stream url loading error" + t.message)

                    callback.onError()
                }

            })

    }

    /**
     * Retrofit calls these through its default callback executor, which on Android is the main
     * thread.
     */
    interface IUrlMetaDataListener {

        fun onResult(url: Uri, licenseUrl: Uri)

        fun onError()

    }

    /**
     * onResult may receive an empty list; onError covers both an empty body and a failed request.
     */
    interface IAdvMetaDataListener {

        fun onResult(events: List<Event>)

        fun onError()

    }

}
