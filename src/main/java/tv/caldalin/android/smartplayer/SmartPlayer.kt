/*
 * Declares the contract a playback engine must fill in: transport, data source, bitrate and
 * quality, audio, subtitles, tracks, listeners, surface and diagnostics. The base class only
 * stores the event listener, the display view and the surface holder, and creates a main-looper
 * handler. All playback state lives in the subclass.
 */
package tv.caldalin.android.smartplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import com.google.android.exoplayer2.util.DebugTextViewHelper
import tv.caldalin.android.smartplayer.listener.SmartPlayerListener
import tv.caldalin.android.smartplayer.listener.SmartPlayerListenerStub
import tv.caldalin.android.smartplayer.objects.VideoQuality
import tv.caldalin.smlexoplayer.Player
import tv.caldalin.smlexoplayer.StreamStatistics

/**
 * The player engine behind the controls: the engine-specific part (the "SP" members) is left to a
 * subclass; this keeps the listener that gets the engine's events, on the main thread through
 * m_handler, and the view and surface holder that show the video.
 */
abstract class SmartPlayer(val context: Context) {

    /**
     * Built from Looper.getMainLooper() rather than the current thread's looper, so a player
     * constructed on a background thread still posts to the main thread.
     */
    protected val m_handler: Handler = Handler(Looper.getMainLooper())

    /** Gets the engine's events; a listener that does nothing until one is set. */
    @JvmField
    protected var mCaldalinPlayerListener: SmartPlayerListener = SmartPlayerListenerStub()

    /**
     * Only stored; this class neither attaches nor measures the view. Passing null clears it.
     */
    private var displayView: View? = null

    /**
     * Only the reference is kept. No SurfaceHolder callback is registered here, so this class does
     * not see a surface being created or lost.
     */
    private var surfaceHolder: SurfaceHolder? = null

    /**
     * Replaces the current listener outright, because only one is held at a time.
     */
    fun setCaldalinPlayerListener(listener: SmartPlayerListener) {
        mCaldalinPlayerListener = listener
    }

    fun setDisplayView(view: View?) {
        displayView = view
    }

    fun setSurfaceHolderSp(holder: SurfaceHolder?) {
        surfaceHolder = holder
    }

    abstract fun startSP()
    abstract fun pauseSP()
    abstract fun playSP()
    abstract fun stopSP()
    abstract fun releaseSP()
    abstract fun deinitSp()
    abstract fun shutdownPlayerSP()
    abstract fun prepareAsyncSP(seek: Long)
    abstract fun seekToSP(seek: Long)
    abstract fun setDataSourceSP(m_currentUrl: String)
    abstract fun setDataSourceOffsetSP(m_currentUrl: String, msecOffset: Long)

    /**
     * Duration is an Int while the positions are Longs. Kotlin rejects == between the two, so
     * comparisons need toLong() or compareTo.
     */
    abstract val durationSP: Int
    abstract val isPlayingSP: Boolean
    abstract val currentPositionSP: Long
    abstract val isLiveSP: Boolean
    abstract val bufferedPercentageSP: Int
    abstract val bufferedPositionSP: Long
    /**
     * These two are var, so every subclass must supply both a getter and a setter.
     */
    abstract var playWhenReadySP: Boolean
    abstract var backgroundedSP: Boolean
    abstract fun getPlaybackStateSP(): Int

    abstract val availableBitratesSP: IntArray
    abstract val availableVideoQualities: Array<VideoQuality>
    abstract val currentVideoQuality: VideoQuality
    abstract fun selectBitrateSP(indexBitrate: Int)

    abstract fun getAudioTrackLangsSP(): Array<String>
    abstract fun selectAudioTrackSP(position: Int): Int
    abstract fun setAudioStreamTypeSP(streamType: Int)

    abstract val availableSubtitles: Array<String>
    abstract val availableSubtitlesIso: Array<String>
    abstract fun setSubtitle(number: Int, textOutput: Player.TextOutput)
    abstract fun setCaptionListenerSP(listener: Player.TextOutput)

    abstract fun getTrackCountSP(rendererIndex: Int): Int
    abstract fun getTrackFormatSP(rendererIndex: Int, trackIndex: Int): Player.TrackInfo
    abstract fun getSelectedTrackSP(rendererIndex: Int): Int
    abstract fun setSelectedTrackSP(rendererIndex: Int, trackIndex: Int)

    abstract fun addListenerSP(listener: Player.Listener)
    abstract fun removeListenerSP(listener: Player.Listener)
    abstract fun setInfoListenerSP(listener: Player.Listener)
    abstract fun setInternalErrorListenerSP(listener: Player.Listener)

    abstract fun setSurfaceSP(surfaceView: Surface)
    abstract fun blockingClearSurfaceSP()
    abstract fun setMuteSP(mute: Boolean)
    abstract fun getMuteSP(): Boolean
    abstract fun setVolumeSP(value: Float)
    abstract fun getVolumeSP(): Float

    abstract fun setGlobalTimeOffsetSP(secOffset: Int)
    abstract fun setSwitchWorkaroundSP(enable: Boolean)
    abstract fun setDecodingTypeSP(decodingType: Int)
    abstract fun getCurrentMediaTypeSP(): Int
    abstract fun getStreamStatisticsSP(): StreamStatistics
    /**
     * Nullable, so callers must handle an engine that has no debug text provider.
     */
    abstract val debugTextProviderSP: DebugTextViewHelper?
}
