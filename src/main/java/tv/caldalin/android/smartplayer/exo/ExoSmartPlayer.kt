/*
 * Adapts a Player from the smlexoplayer library to the ExoSmartPlayerCallback set of *SP calls
 * used by the rest of the app. Setters only store values such as the content URI, DRM parameters,
 * app variant, type codes and player settings, and nothing reaches the Player until prepareAsyncSP
 * turns them into PlayArgs through makePlayArgs. The inherited isPlayerNeedsPrepare flag gates
 * most calls: before a prepare, start and pause are ignored, seeking starts a prepare, and some
 * queries return 0 or empty results. When useCustomUrl is set, the Player gets a UrlCreator that
 * blocks in waitForUrl until urlDelegate answers through IUrlDelegateSetter.setNewUrl.
 */
package tv.caldalin.android.smartplayer.exo

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.util.DebugTextViewHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.UUID
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting
import tv.caldalin.android.smartplayer.R
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.exo.utils.ExoRenderUtils
import tv.caldalin.android.smartplayer.model.DRMParams
import tv.caldalin.android.smartplayer.objects.VideoQuality
import tv.caldalin.android.smartplayer.utils.IntegerUtils
import tv.caldalin.android.smartplayer.utils.LogUtils
import tv.caldalin.smlexoplayer.DefaultEventLogger
import tv.caldalin.smlexoplayer.Player
import tv.caldalin.smlexoplayer.StreamStatistics

class ExoSmartPlayer(context : Context) :
    ExoSmartPlayerCallback(context) {
    /**
     * Handed to urlDelegate with each request; calling setNewUrl wakes the thread blocked in the
     * custom UrlCreator's waitForUrl.
     */
    interface IUrlDelegateSetter {
        fun setNewUrl(url: Uri)
    }

    /**
     * The first overload gets offset and duration as Double, each divided by 1000; the second gets
     * begin and end as Long, each divided by 1000 with integer division.
     */
    interface IUrlDelegateGetter {
        fun getNewUrl(offsetS: Double, durationS: Double, setter: IUrlDelegateSetter)

        fun getNewUrl(begin: Long, end: Long, setter: IUrlDelegateSetter)
    }

    /**
     * Called with the track language as both code and name; a null result drops that entry from
     * the subtitle and audio track lists.
     */
    interface FriendlyNameGetter {
        fun getFriendlyName(code: String?, name: String?): String?
    }

    /**
     * Created once in init and reused: prepareAsyncSP stops and releases this same instance and
     * prepares it again.
     */
    val player: Player
    /**
     * Set by setDataSourceSP; makePlayArgs dereferences it with !!, so a prepare before any data
     * source throws a NullPointerException.
     */
    private var contentUri: Uri? = null
    private var surface: Surface? = null
    private var audioCapabilitiesReceiver: AudioCapabilitiesReceiver? = null
    /**
     * Tells whether audioCapabilitiesReceiver is registered, so that prepareAsyncSP, deinitSp and
     * setErrorState only unregister a registered receiver.
     */
    private var audioReceiverRegistered = false
    private var uid: String? = null
    private var appVariant: EAppVariant? = null
    val defaultEventLogger: DefaultEventLogger
    /**
     * An audio track chosen while the player is not playing is held here and goes into
     * PlayArgs.audioTrackId on the next makePlayArgs.
     */
    private var audioTrackPosition = 0
    private var isNeedToSetAudioTrack = false
    /**
     * The last PlayArgs passed to prepare; setGlobalTimeOffsetSP changes this object in place.
     */
    private var playerArgs: Player.PlayArgs? = null

    /**
     * When non-null, makePlayArgs adds Widevine CAS options and server headers; releasing the
     * player clears it, so a later prepare runs without DRM unless it is set again.
     */
    private var drmToken: DRMParams? = null
    private var contentType = 0
    /**
     * movieType and epgType only decide PlayArgs.pauseLive in makePlayArgs.
     */
    private var movieType = 0
    private var epgType = 0
    var isMultisession = false
    /**
     * Zero or negative is passed to PlayArgs unchanged; a positive value is divided by the
     * bandwidth fraction in makePlayArgs.
     */
    var defaultBandwidthEstimate: Long = -1
    /**
     * Only used by the custom UrlCreator, which is installed only when useCustomUrl is true.
     */
    var urlDelegate: IUrlDelegateGetter? = null
    var friendlyNameDelegate: FriendlyNameGetter? = null
    private var playerSettings: DeviceSetting.PlayerSettings? = null
    var useCustomUrl = false

    /**
     * Ignored until prepared; prepareAsyncSP itself sets playWhenReady before preparing.
     */
    override fun startSP() {
        if (!isPlayerNeedsPrepare)
            player.setPlayWhenReady(true)
    }

    override fun pauseSP() {
        if (!isPlayerNeedsPrepare)
            player.setPlayWhenReady(false)
    }

    /**
     * Each call starts over: the audio receiver is re-registered, the previous playback is stopped
     * with reset and released, and the listeners are removed before being added so they are never
     * attached twice. The surface is set last so the stored surface is attached after prepare.
     */
    override fun prepareAsyncSP(seek: Long) {
        if (audioReceiverRegistered)
            audioCapabilitiesReceiver?.unregister()
        audioCapabilitiesReceiver = AudioCapabilitiesReceiver(context, this)
        audioCapabilitiesReceiver?.register()
        audioReceiverRegistered = true
        player.stop(true)
        player.release()
        player.setPlayWhenReady(true)
        player.removeDebugListener(defaultEventLogger)
        player.addDebugListener(defaultEventLogger)
        player.removeListener(this)
        player.addListener(this)
        isPlayerNeedsPrepare = true
        if (isPlayerNeedsPrepare) {
            onError = false
            playerArgs = makePlayArgs(seek)

            // Runs after makePlayArgs, so for PRIME_TEL the Wowza creator replaces any custom
            // UrlCreator installed for useCustomUrl.
            if(appVariant == EAppVariant.PRIME_TEL)
                playerArgs = wowzaUrlCreator(playerArgs!!)

            player.prepare(playerArgs)
            // From here on, start, pause, seek and the gated getters reach the player.
            isPlayerNeedsPrepare = false
        }
        player.setVideoSurface(surface)
    }

    private fun wowzaUrlCreator(playArgs: Player.PlayArgs): Player.PlayArgs {
        playArgs.urlCreator = WowzaUrlCreator()
        return playArgs
    }

    /**
     * Only stores the URI; the player sees it on the next prepareAsyncSP.
     */
    override fun setDataSourceSP(m_currentUrl: String) {
        LogUtils.i(TAG, " -----> setDataSourceSP")
        contentUri = Uri.parse(m_currentUrl)
    }

    /**
     * Returns 0 before prepare; otherwise the player's Long duration is narrowed with toInt, so
     * values beyond the Int range wrap.
     */
    override val durationSP: Int
        get() {
            LogUtils.i(TAG, " -----> getDurationSP")
            return if (isPlayerNeedsPrepare) 0 else player.getDuration()
                .toInt()
        }

    /**
     * Unlike durationSP, this skips the prepare check and keeps the Long value.
     */
    fun getDurationSp(): Long {
        LogUtils.i(TAG, " -----> getDurationSp: ")
        return player.getDuration()
    }

    /**
     * Before a prepare, seeking runs a full prepareAsyncSP that starts at the seek position.
     */
    override fun seekToSP(seek: Long) {
        LogUtils.i(TAG, " -----> seekToSP")
        if (!isPlayerNeedsPrepare) player.seekTo(seek) else prepareAsyncSP(seek)
    }

    override val isPlayingSP: Boolean get() {
        LogUtils.i(TAG, " -----> isPlayingSP")
        return if (!isPlayerNeedsPrepare) player.getPlayWhenReady() else false
    }

    override val currentPositionSP: Long
        get() {
            LogUtils.i(TAG, " -----> getCurrentPositionSP")
            return if (isPlayerNeedsPrepare) 0 else player.getCurrentPosition()
        }

    /**
     * In both branches the player is released and drmToken is cleared, since releasePlayer does
     * the same when the player is prepared.
     */
    override fun deinitSp() {
        LogUtils.i(TAG, " -----> deinitSp")
        if (audioReceiverRegistered) {
            audioCapabilitiesReceiver!!.unregister()
            audioReceiverRegistered = false
        }
        if (!isPlayerNeedsPrepare)
            releasePlayer()
        else {
            player.release()
            drmToken = null
        }
    }

    /**
     * Renderer index 1 is treated as the video renderer, as in availableVideoQualities and
     * selectBitrateSP. A track with no info or format counts as bitrate 0 and is kept, while
     * NO_VALUE is dropped: formats [NO_VALUE, 800000, none] give [800000, 0]. Before prepare the
     * result is empty.
     */
    override val availableBitratesSP: IntArray
        get() {
            LogUtils.i(TAG, " -----> getAvailableBitratesSP")
            if (!isPlayerNeedsPrepare) {
                val rendererIndex = 1
                val rendererTrackCount =
                    player.getTrackCount(rendererIndex)
                val bitrates = ArrayList<Int>()
                if (rendererTrackCount > 0) {
                    for (j in 0 until rendererTrackCount) {
                        var format: Format? = null
                        val trackInfo =
                            player.getTrackInfo(rendererIndex, j)
                        if (trackInfo != null) format =
                            trackInfo.format
                        val bitrate =
                            if (format != null) format.bitrate else 0
                        if (bitrate != Format.NO_VALUE) bitrates.add(bitrate)
                    }
                }
                return IntegerUtils.convertIntegers(bitrates)
            } else {
                val bitrates = IntArray(0)
                return bitrates
            }
        }

    /**
     * Converts bits per second to megabits for the track_speed_mbs string resource, e.g. 2500000
     * becomes 2.5; a null format or NO_VALUE bitrate gives an empty string.
     */
    private fun buildBitrateString(format: Format?): String {
        var format = format
        format = format ?: return ""
        return if (format.bitrate != Format.NO_VALUE) {
            context.getString(R.string.track_speed_mbs, format.bitrate / 1000000f)
        } else {
            ""
        }
    }


    /**
     * Unlike availableBitratesSP, every track is listed, with its index j as the id and zeros when
     * the format is missing. The log line queries the video format before the prepare check.
     */
    override val availableVideoQualities: Array<VideoQuality>
        get() {
            LogUtils.i(TAG, " -----> getAvailableVideoQualities, videoFormat: "+ Format.toLogString(player.getVideoFormat()))
            val list = ArrayList<VideoQuality>()

            if (!isPlayerNeedsPrepare) {
                val rendererIndex = 1
                val rendererTrackCount = player.getTrackCount(rendererIndex)

                if (rendererTrackCount > 0) {
                    for (j in 0 until rendererTrackCount) {
                        var format: Format? = null
                        val trackInfo =
                            player.getTrackInfo(rendererIndex, j)
                        if (trackInfo != null) format =
                            trackInfo.format
                        val height =
                            if (format != null) format.height else 0
                        val width =
                            if (format != null) format.width else 0
                        val speed =
                            if (format != null) format.bitrate else 0
                        val speedString =
                            buildBitrateString(format)
                        list.add(VideoQuality(j, speed, height, width, speedString))
                    }
                }
            }

        return list.toTypedArray()
    }

    /**
     * Index -1 marks this as the playing format, not an entry from availableVideoQualities.
     */
    override val currentVideoQuality: VideoQuality
        get() = VideoQuality(-1, player.getVideoFormat().bitrate, player.getVideoFormat().height, player.getVideoFormat().width)

    /**
     * The offset is ignored; this behaves exactly like setDataSourceSP.
     */
    override fun setDataSourceOffsetSP(
        m_currentUrl: String,
        msecOffset: Long
    ) {
        LogUtils.i(TAG, " -----> setDataSourceOffsetSP")
        setDataSourceSP(m_currentUrl)
    }


    /**
     * The incoming value is turned into a track position on renderer 1 by
     * ExoRenderUtils.getTrackPositionByBitrate before selection.
     */
    override fun selectBitrateSP(indexBitrate: Int) {
        LogUtils.i(TAG, " -----> selectBitrateSP")
        var indexBitrate = indexBitrate
        if (player != null) indexBitrate =
            ExoRenderUtils.getTrackPositionByBitrate(player, indexBitrate)
        player.setSelectedTrack(1, indexBitrate)
    }

    /**
     * Selects the subtitle track by position and adds textOutput again on every call.
     */
    override fun setSubtitle(number: Int, textOutput: Player.TextOutput) {
        ExoRenderUtils.setSubsTrackByPos(player, number)
        player.addTextOutput(textOutput)
    }

    /**
     * friendlyNameDelegate must be set whenever subtitles exist, or the !! throws. Null names are
     * filtered out, so positions in the result can differ from the positions used by setSubtitle.
     */
    override val availableSubtitles: Array<String>
        get() {
            val entities = ExoRenderUtils.getSubtitles(player)
            val subtitles: Array<String?> =
                arrayOfNulls(entities.size)
            if (subtitles.isNotEmpty()) {
                for (i in entities.indices) {
                    val format: Format = entities[i].format
                    Log.d("ExoRenderUtils", "subtitle info, format: " + format)
                    subtitles[i] =
                        friendlyNameDelegate!!.getFriendlyName(
                            entities[i].format.language,
                            entities[i].format.language
                        )
                }
            }
            return subtitles.filterNotNull().toTypedArray()
        }

    /**
     * Returns raw language codes and skips tracks whose language is null.
     */
    override val availableSubtitlesIso: Array<String>
        get() {
            val entities = ExoRenderUtils.getSubtitles(player)
            val subtitles = ArrayList<String>()
            for (e in entities) {
                val lang = e.format.language
                if (lang != null) subtitles.add(lang)
            }
            return subtitles.toTypedArray()
        }

    override val debugTextProviderSP: DebugTextViewHelper?
        get() {
            return null
        }

    /**
     * Does nothing while the player still needs a prepare.
     */
    fun releasePlayer() {
        if (!isPlayerNeedsPrepare) {
            player.release()
            drmToken = null
        }
    }

    override fun stopSP() {
        player.stop()

    }

    override val isLiveSP: Boolean
        get() {
            return false
        }

    override fun setAudioStreamTypeSP(streamType: Int) {
    }

    /**
     * While playing, the track is applied at once and the ExoRenderUtils result is returned;
     * otherwise the position is stored for the next prepare and returned unchanged. A
     * NullPointerException from the player gives 0.
     */
    override fun selectAudioTrackSP(position: Int): Int {
        var res = position
        try {
            if (player.isPlaying()) {
                res = ExoRenderUtils.setAudioTrackByPos(player, position)
            } else {
                isNeedToSetAudioTrack = true
                audioTrackPosition = position
            }
        } catch (e: NullPointerException) {
            res = 0
        }
        return res
    }

    override fun blockingClearSurfaceSP() {

    }

    /**
     * Same naming rule as availableSubtitles, applied in the order returned by
     * getSortedAudioTracks; friendlyNameDelegate must be set when audio tracks exist.
     */
    override fun getAudioTrackLangsSP(): Array<String> {
        LogUtils.i(TAG, " -----> getAudioTrackLangSP")
        val audioTracks = ExoRenderUtils.getSortedAudioTracks(player)
        val audioTracksLang: Array<String?> = arrayOfNulls(audioTracks.size)
        if (audioTracksLang.isNotEmpty()) {
            for (i in audioTracks.indices) {
                val format: Format = audioTracks[i].format
                Log.d("ExoRenderUtils", "audioTrack info, format: " + format)
                audioTracksLang[i] = friendlyNameDelegate!!.getFriendlyName(
                    audioTracks[i].format.language,
                    audioTracks[i].format.language
                )
            }
        }
        return audioTracksLang.filterNotNull().toTypedArray()
    }

    override fun setInfoListenerSP(listener: Player.Listener) {

    }

    override fun setInternalErrorListenerSP(listener: Player.Listener) {

    }

    /**
     * Seconds become milliseconds, e.g. 30 gives 30000. Before the first prepare playerArgs is
     * null and the call has no effect.
     */
    override fun setGlobalTimeOffsetSP(secOffset: Int) {
        playerArgs?.globalTimeOffsetMs = secOffset * 1000L
    }

    override fun setSwitchWorkaroundSP(enable: Boolean) {

    }

    override fun shutdownPlayerSP() {

    }

    /**
     * Stored only; applied to the DASH settings on the next makePlayArgs.
     */
    fun setPlayerSettings(playerSettings: DeviceSetting.PlayerSettings?) {
        this.playerSettings = playerSettings
    }

    /**
     * Only the settings that are non-null override the DASH defaults, and the duration and
     * threshold are widened to Long.
     */
    private fun applyPlayerSettings(playerArgs: Player.PlayArgs) {
        playerSettings?.let { settings ->
            playerArgs.settings.dash.apply {
                settings.accumulateDynamicManifest?.let { accumulateDynamicManifest = it }
                settings.accumulateDynamicManifestDurationMs?.let { accumulateDynamicManifestDurationMs = it.toLong() }
                settings.accumulateDynamicManifestThresholdUs?.let { accumulateDynamicManifestThresholdUs = it.toLong() }
            }
        }
    }

    /**
     * Builds fresh PlayArgs from the stored fields on each prepare, so every setter takes effect
     * only at the next prepareAsyncSP.
     */
    private fun makePlayArgs(
        seek: Long
    ): Player.PlayArgs {
        Log.i(TAG, "makePlayArgs: $seek")
        var playArgs = Player.PlayArgs(contentUri!!.toString(), seek, contentType)
        applyPlayerSettings(playArgs)
        // pauseLive is false when movieType is 1 or epgType is 2; for example, movieType 0 with
        // epgType 2 gives false.
        playArgs.pauseLive = movieType != 1 && epgType != 2
        if (isNeedToSetAudioTrack) {
            playArgs.audioTrackId = audioTrackPosition
        }

         //device id header transmition
        playArgs.customHttpHeaders = HashMap()
        // For BALTCOM the uid goes out as a request header, or an empty value if setUid was never
        // called.
        if(appVariant == EAppVariant.BALTCOM) {
            playArgs.customHttpHeaders.put("X_caldalin_mac_address", if (uid != null) uid as String else "")
        }

        // Worked example: estimate 700000 with the fallback fraction 0.7 gives floor(700000 / 0.7)
        // = 1000000. A fraction of zero or less is replaced by 0.7.
        if (defaultBandwidthEstimate <= 0)
            playArgs.initialNetworkBitrateEstimate = defaultBandwidthEstimate
        else {
            val fraction = if (playArgs.bandwidthFraction <= 0.0f) 0.7f else playArgs.bandwidthFraction
            playArgs.initialNetworkBitrateEstimate = Math.floor(defaultBandwidthEstimate / fraction.toDouble()).toLong()
        }

        // A new empty map on every prepare; it is filled only when drmToken is set.
        playArgs.casOptions = HashMap()
        if(drmToken != null) {
            playArgs.casOptions.put("type", "widevine")
            if (drmToken?.drmToken != null) {
                playArgs.casOptions.put("token", drmToken?.drmToken)
            }
            playArgs.casOptions.put("server-url", drmToken?.drmServer)
            playArgs.casOptions.put("multi-session", isMultisession.toString())
            // Each header entry is split on ':' and only the first two pieces are used, so a value
            // that contains a colon keeps only the text before it, and an entry with no colon
            // throws IndexOutOfBoundsException.
            drmToken?.drmServerHeaders?.forEach {
                val h = it.split(":")
                playArgs.customHttpHeaders.put(h[0], h[1])
            }
            // The token is masked in this log and every header value is masked in the next one.
            Log.d(TAG, "playArgs.casOptions: ${playArgs.casOptions?.map { "${it.key}: ${if (it.key == "token") "***" else it.value}" }?.joinToString(separator = "\n") }")
            Log.d(TAG, "playArgs.customHttpHeaders: ${playArgs.customHttpHeaders?.map { "${it.key}: ***" }?.joinToString(separator = "\n") }")
            Log.d(TAG, "playArgs.initialNetworkBitrateEstimate: ${playArgs.initialNetworkBitrateEstimate}")
        }
        if(useCustomUrl) {
            // A modifyUrl call clears the stored URL and asks urlDelegate for a new one. The
            // player thread then blocks in waitForUrl until setNewUrl stores the answer or the
            // timeout runs out.
            playArgs.urlCreator = object: Player.UrlCreator, IUrlDelegateSetter
            {
                private var url: Uri? = null
                private val syncObject = Object()
                private var query: String? = null

                override fun setUrl(url: String) {
                    LogUtils.d(TAG, "setUrl $url")
                }

                override fun isUrlAccepted() : Boolean {
                    LogUtils.d(TAG, "isUrlAccepted")
                    return true
                }

                override fun isPauseLive() : Boolean {
                    LogUtils.d(TAG, "isPauseLive")
                    return true
                }

                // Both values are divided by 1000 before being passed on, e.g. 90000 becomes 90.0.
                override fun modifyUrl(offsetS : Double, durationS : Double)
                {
                    if (urlDelegate != null) {
                        // Clearing first makes the next waitForUrl block instead of returning the
                        // URL of the previous request.
                        synchronized(syncObject) { url = null }
                        LogUtils.d(TAG, "getNewUrl: offset $offsetS, duration $durationS")
                        urlDelegate!!.getNewUrl(offsetS/1000,  durationS/1000,  this)
                    }
                }

                override fun modifyUrl(start: Date, end: Date)
                {
                    if (urlDelegate != null) {
                        synchronized(syncObject) { url = null }
                        if(start.time < 0) { // negative start: pass start and end as offset and duration
                            val offsetS = start.time.toDouble()
                            val durationS = end.time.toDouble()
                            LogUtils.d(TAG, "getNewUrl: work ar offset $offsetS, duration $durationS")
                            urlDelegate!!.getNewUrl(offsetS / 1000, durationS / 1000, this)
                        }  else {
                            LogUtils.d(TAG, "getNewUrl: begin ${start.time}, end ${end.time}")
                            // Integer division drops the sub-second part, e.g. 1700000000999
                            // becomes 1700000000.
                            urlDelegate!!.getNewUrl(start.time/1000, end.time/1000, this) }
                    }
                }

                // Wakes a thread blocked in waitForUrl; the URL is kept until the next modifyUrl
                // request, so later waits for the same request return at once.
                override fun setNewUrl(url: Uri) {
                    synchronized(syncObject) {
                        this.url = url
                        syncObject.notifyAll()
                    }
                }

                override fun getStartTimeS(url: String) : Double {
                    LogUtils.d(TAG, "getStartTimeS: url $url")
                    return 0.0
                }

                // Waits at most once. It returns at once if a URL is already stored, and gives an
                // empty string if none has arrived by the time the wait ends.
                override fun waitForUrl(timeoutMs: Int): String {
                    synchronized(syncObject) {
                        if (this.url == null) {
                            LogUtils.d(TAG, "start waiting")
                            syncObject.wait(timeoutMs.toLong())
                        }
                        LogUtils.d(TAG, "end waiting, waitForUrl: ${url?.toString()}")
                        return url?.toString() ?: ""
                    }
                }

                override fun defaultTimeout(): Int {
                    return 5000
                }
            }
        }
        return playArgs
    }

    fun setContentType(contentType: Int) {
        this.contentType = contentType
    }

    fun setMovieType(movieType: Int) {
        this.movieType = movieType
    }

    /**
     * Also written to ExoRenderUtils.appVariant, which is shared static state, so it affects
     * ExoRenderUtils for every caller.
     */
    fun setAppVariant(appVariant: EAppVariant) {
        this.appVariant = appVariant
        ExoRenderUtils.appVariant = appVariant
    }

    fun setUid(uid: String) {
        this.uid = uid
    }

    fun setEpgType(epgType: Int) {
        this.epgType = epgType
    }

    /**
     * Takes effect on the next prepare and is cleared when the player is released.
     */
    fun setDrmToken(drmToken: DRMParams?) {
        this.drmToken = drmToken
    }

    /**
     * License and provisioning requests are sent directly with HttpURLConnection, and the raw
     * response bytes are returned to the DRM session.
     */
    private val mediaDrmCallback =
        object : Player.MediaDrmCallback {
            // Provisioning is posted only while this is false; each key request sets it back to
            // false.
            var executeProvisionRequest = false

            // Sends a POST and enables output only when there is a body. Request properties are
            // cast to String, so a null key or value throws. The whole response is read, and the
            // connection is closed in finally even when the request fails; an HTTP error status
            // makes inputStream throw IOException.
            @Throws(IOException::class)
            fun executePost(
                url: String, data: ByteArray?,
                requestProperties: Map<String?, String?>?
            ): ByteArray {
                var urlConnection: HttpURLConnection? = null
                try {
                    urlConnection =
                        URL(url).openConnection() as HttpURLConnection
                    urlConnection.requestMethod = "POST"
                    urlConnection.doOutput = data != null
                    urlConnection.doInput = true
                    requestProperties?.forEach {
                        urlConnection.setRequestProperty(it.key as String, it.value as String)
                    }
                    // Write the request body, if there is one.
                    if (data != null) {
                        urlConnection.outputStream.use { out -> out.write(data) }
                    }
                    val `in` = urlConnection.inputStream
                    return `in`.use { toByteArray(`in`) }
                } finally {
                    urlConnection?.disconnect()
                }
            }

            @Throws(IOException::class)
            fun toByteArray(input: InputStream): ByteArray {
                // Reads in 4096-byte chunks until read returns -1, so the response can be any
                // length.
                val buffer = ByteArray(4096)
                val bytes = ByteArrayOutputStream()
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) {
                        break
                    }
                    bytes.write(buffer, 0, read)
                }
                return bytes.toByteArray()
            }

            // The signed request is decoded with the platform default charset and appended to the
            // default URL as a query parameter, with no body. It returns null when the flag is
            // set.
            @Throws(Exception::class)
            override fun executeProvisionRequest(
                uuid: UUID,
                request: ExoMediaDrm.ProvisionRequest
            ): ByteArray? {
                var res: ByteArray? = null

                if (!executeProvisionRequest) {
                    val url = (request.defaultUrl + "&signedRequest="
                            + String(request.data))
                    res = executePost(url, null, null)
                }

                return res
            }

            // An empty license server URL falls back to drmToken.drmServer. Any failure is printed
            // and turned into a null response instead of being thrown.
            @Throws(Exception::class)
            override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray? {
                executeProvisionRequest = false
                var url: String = request.licenseServerUrl
                if (TextUtils.isEmpty(url)) {
                    if (drmToken != null) {
                        url = drmToken!!.drmServer
                    }
                }

                return try {
                    executePost(url, request.data, null)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        }


    override fun onAdRegionsChanged() {
        LogUtils.i(TAG, " -----> onAdRegionsChanged: ")
    }

    /**
     * Any read or write of this property throws NotImplementedError.
     */
    override var backgroundedSP: Boolean
        get() = throw NotImplementedError()
        set(value) {
            throw NotImplementedError()
        }

    /**
     * Unregisters the audio receiver and marks the player as needing a prepare without releasing
     * it, so later start and pause calls are ignored and the next seek prepares again.
     */
    fun setErrorState() {
        if (audioReceiverRegistered) {
            audioCapabilitiesReceiver!!.unregister()
            audioReceiverRegistered = false
        }
        isPlayerNeedsPrepare = true
    }

    override fun setDecodingTypeSP(decodingType: Int) { }

    override val bufferedPercentageSP: Int get() {
        LogUtils.i(TAG, " -----> getBufferedPercentageSP: ")
        return player.getBufferedPercentage()
    }

    override val bufferedPositionSP: Long get() {
        LogUtils.i(TAG, " -----> getBufferedPositionSP: ")
        return player.getBufferedPosition()
    }

    override var playWhenReadySP: Boolean get() {
        LogUtils.i(TAG, " -----> getPlayWhenReadySP: ")
        return player.getPlayWhenReady()
    }
    set(value) {
        LogUtils.i(TAG, " -----> setPlayWhenReadySP: ")
        player.setPlayWhenReady(value)
    }

    /**
     * Unlike startSP, this does not check whether the player still needs a prepare.
     */
    override fun playSP() {
        LogUtils.i(TAG, " -----> playSP: ")
        player.setPlayWhenReady(true)
    }

    /**
     * Lets the caller choose reset; the parameterless stopSP calls player.stop() without
     * arguments.
     */
    fun stopSP(reset : Boolean) {
        LogUtils.i(TAG, " -----> stopSP: ")
        player.stop(reset)
    }

    override fun releaseSP() {
        LogUtils.i(TAG, " -----> releaseSP: ")
        player.release()
    }

    override fun getPlaybackStateSP(): Int {
        LogUtils.i(TAG, " -----> getPlaybackStateSP: ")
        return player.getPlaybackState()
    }

    override fun getTrackCountSP(rendererIndex: Int) : Int {
        LogUtils.i(TAG, " -----> getTrackCountSP: ")
        return player.getTrackCount(rendererIndex)
    }

    override fun getTrackFormatSP(rendererIndex : Int, trackIndex: Int): Player.TrackInfo {
        LogUtils.i(TAG, " -----> getTrackFormatSP: ")
        return player.getTrackInfo(rendererIndex, trackIndex)
    }

    override fun getSelectedTrackSP(rendererIndex : Int): Int {
        LogUtils.i(TAG, " -----> getSelectedTrackSP: ")
        return player.getSelectedTrack(rendererIndex)
    }

    override fun setSelectedTrackSP(rendererIndex : Int, trackIndex: Int) {
        LogUtils.i(TAG, " -----> setSelectedTrackSP: ")
        player.setSelectedTrack(rendererIndex, trackIndex)
    }

    override fun addListenerSP(listener: Player.Listener) {
        LogUtils.i(TAG, " -----> addListenerSP: ")
        player.addListener(listener)
    }

    override fun removeListenerSP(listener: Player.Listener) {
        LogUtils.i(TAG, " -----> removeListenerSP: ")
        player.removeListener(listener)
    }

    override fun setCaptionListenerSP(listener: Player.TextOutput) {
        player.addTextOutput(listener)
    }

    /**
     * Kept in surface so that prepareAsyncSP can attach it again after each prepare.
     */
    override fun setSurfaceSP(surfaceView: Surface) {
        LogUtils.i(TAG, " -----> setSurfaceSP")
        surface = surfaceView
        player.setVideoSurface(surface)
    }

    override fun setMuteSP(mute: Boolean) {
        LogUtils.i(TAG, " -----> setMuteSP: ")
        player.setMute(mute)
    }

    override fun getMuteSP(): Boolean {
        LogUtils.i(TAG, " -----> getMuteSP: ")
        return player.getMute()
    }

    override fun setVolumeSP(value: Float) {
        LogUtils.i(TAG, " -----> setVolumeSP: ")
        player.setVolume(value)
    }

    override fun getVolumeSP(): Float {
        LogUtils.i(TAG, " -----> getVolumeSP: ")
        return player.getVolume()
    }

    override fun getCurrentMediaTypeSP(): Int {
        LogUtils.i(TAG, " -----> getCurrentMediaTypeSP: ")
        return player.getCurrentMediaType()
    }

    override fun getStreamStatisticsSP(): StreamStatistics {
        LogUtils.i(TAG, " -----> getStreamStatisticsSP: ")
        return player.getStreamStatistics()
    }

    companion object {
        const val TAG = "ExoSmartPlayer";
    }

    /**
     * Runs once per instance; the Player and the logger live as long as this object, across every
     * prepare and release.
     */
    init {
        player = Player(context)
        defaultEventLogger = LoadEventLogger()
    }
}
