/*
 * Turns player events into calls on the app-level listener, posting each one through m_handler so
 * listeners run in posting order on that handler's thread. Playback states drive the seek,
 * buffering, completion and re-prepare notifications through the startSeeking and startBuffering
 * flags. setStartSeeking and the buffering state raise these flags, and the ready state clears
 * them. Errors are classified into numeric codes, logged and reported, while lost connections also
 * or instead schedule a reconnect through ReconnectManager. Once the onError flag is raised, all
 * further state changes are ignored.
 */
package tv.caldalin.android.smartplayer.exo

import android.content.Context
import android.util.Log

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.audio.AudioCapabilities
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.MediaCodecVideoDecoderException

import tv.caldalin.android.smartplayer.SmartPlayer
import tv.caldalin.android.smartplayer.objects.ReconnectManager
import tv.caldalin.android.smartplayer.utils.LogUtils
import tv.caldalin.smlexoplayer.Player

abstract class ExoSmartPlayerCallback(context: Context) : SmartPlayer(context),
    Player.Listener,
    AudioCapabilitiesReceiver.Listener {

    protected var startSeeking = false
    protected var startBuffering = false
    var isPlayerNeedsPrepare = false
        protected set
    protected var firstPreparing = true
    /**
     * Raised by onError. While it is true, onStateChanged returns at once, so no completion,
     * buffering or prepare events reach the listener.
     */
    protected var onError = false

    init {
        firstPreparing = true
        onError = false
    }

    /**
     * States are the player's numeric constants, as the log texts show: 1 idle, 2 buffering, 3
     * ready, 4 ended.
     */
    private fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (onError) return

        when (playbackState) {
            4 -> {
                LogUtils.i(TAG, "STATE_ENDED, onCompletion")
                m_handler.post(Runnable {
                    if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onCompletion(
                        this
                    )
                })
            }
            2 -> {
                LogUtils.i(TAG, "STATE_BUFFERING, onBufferingUpdate (enoughData=false)")
                startBuffering = true
                m_handler.post(Runnable {
                    if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onBufferingUpdate(
                        this,
                        false
                    )
                })
            }
            1 -> {
                LogUtils.i(TAG, "STATE_IDLE, onError")

                // Idle means the player has to be prepared again. The flag is readable from
                // outside, and the listener receives onPrepared with false.
                isPlayerNeedsPrepare = true
                m_handler.post(Runnable {
                    if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onPrepared(
                        this,
                        false
                    )
                })
            }
            3 -> {

                // Seek wins over buffering: both flags are cleared, and seek completion is posted
                // first. The buffering-done notice follows 250 ms later, so the listener sees them
                // in that order.
                if (startSeeking) {
                    LogUtils.i(TAG, "STATE_READY && startSeeking, onSeekComplite")
                    startSeeking = false
                    startBuffering = false
                    m_handler.post(Runnable {
                        if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onSeekComplete(
                            this
                        )
                    })

                    LogUtils.i(TAG, "STATE_READY && startSeeking, onBufferingUpdate (enoughData=true)")
                    m_handler.postDelayed(Runnable {
                        if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onBufferingUpdate(
                            this,
                            true
                        )
                    }, 250)
                } else if (startBuffering) {
                    LogUtils.i(TAG, "STATE_READY && startBuffering, onBufferingUpdate (enoughData=true)")
                    startBuffering = false
                    startSeeking = false
                    m_handler.post(Runnable {
                        if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onBufferingUpdate(
                            this,
                            true
                        )
                    })
                }
            }
            else -> {
                LogUtils.i(TAG, "STATE_READY, default")
            }
        }
    }

    fun onError(e: Exception) {
        LogUtils.i(TAG, "onError " + e.message)
        onError = true

        // Stays 1 unless a branch below picks a code. The checks run in order, so a DRM or a
        // direct HTTP exception wins over the cause-text tests.
        var code = 1

        if (e is UnsupportedDrmException) {
            code = DRM_UNSUPPOERTED_EXCEPTION_CODE
        } else if (e is HttpDataSource.HttpDataSourceException) {
            code = HTTP_DATA_SOURCE_EXCEPTION_CODE
        } else if (e is ExoPlaybackException && e.cause?.toString()?.contains("HttpDataSource\$HttpDataSourceException") == true) {
            code = HTTP_DATA_DISCONNECT_EXCEPTION_CODE
            val currentSeekTime = mCaldalinPlayerListener.getCurrentPositionRelative()
            ReconnectManager().createTaskForReconnectPlayContent(
                context,
                0,
                currentSeekTime
            )
        } else if (e is ExoPlaybackException && e.cause?.toString()?.contains("UnknownHostException") == true) {
            // reconnect only on the first occurrence in a row, the error is not reported
            countUnknownHostException++
            if (countUnknownHostException <= 1) {
                // Example: the first failure raises the count to 1 and reconnects at position plus
                // 5000 ms. A second one in a row raises it to 2 and does nothing. Only a later,
                // different error sets it back to 0.
                val currentSeekTime = mCaldalinPlayerListener.getCurrentPositionRelative()

                // resume 5 seconds ahead of the current position
                ReconnectManager().createTaskForReconnectPlayContent(
                    context,
                    0,
                    currentSeekTime + CORRECT_TIME_FOR_EPG
                )
            }
            // Returning here skips the counter reset, the logging and the listener report below.
            return
        } else {
            if (e.cause != null && e.cause is MediaCodecVideoDecoderException) {
                code = DECODER_INIT_FAILED_ERROR
            }
        }

        // Any error that reaches this point ends an unknown-host streak.
        countUnknownHostException = 0

        logError(e)

        // The posted Runnable captures a val copy of the final code, and both error arguments
        // carry that same value.
        val code_ = code

        m_handler.post(Runnable {
            if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onError(
                this, code_, code_
            )
        })
    }

    /**
     * Builds a message only for DRM and ExoPlaybackException errors, leaving it empty for anything
     * else, and writes it under the DRM_ERROR tag for every error type.
     */
    private fun logError(e: Exception) {
        val errorString: String

        if (e is UnsupportedDrmException) {
            errorString = when {
                // An SDK below 18 is reported as unsupported before the exception's reason is
                // examined.
                Util.SDK_INT < 18 -> "error_drm_not_supported"
                e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME -> "error_drm_unsupported_scheme"
                else -> "error_drm_unknown"
            }
        } else if (e is ExoPlaybackException) {
            errorString = if (e.cause != null && e.cause!!.message != null) {
                e.cause!!.message!!
            } else {
                ""
            }
        } else {
            errorString = ""
        }

        Log.e("DRM_ERROR", errorString)
    }

    override fun onDrmSessionManagerError(e: Exception) {
        Log.w(TAG, "onDrmSessionManagerError:", e)
        // DRM session failures go through the same classification and reporting as player errors.
        onError(e)
    }

    override fun onAudioCapabilitiesChanged(audioCapabilities: AudioCapabilities) {
        LogUtils.i(TAG, "onAudioCapabilitiesChanged")

        m_handler.post(Runnable {
            if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onAudioCapabilitiesChanged()
        })
    }

    /**
     * Must be called before a seek starts. The next ready state consumes the flag and then reports
     * seek completion.
     */
    fun setStartSeeking() {
        startSeeking = true
    }

    fun setFirstPreparing() {
        firstPreparing = true
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        onStateChanged(playWhenReady, playbackState)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        Log.d("PlayerListener", "onLoadingChanged:" + isLoading)
    }
    override fun onPositionDiscontinuity(reason: Int) {
        Log.d("PlayerListener", "onPositionDiscontinuity:" + reason)
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        LogUtils.i(TAG, "onVideoSizeChanged width: $width height: $height")

        m_handler.post(Runnable {
            if (mCaldalinPlayerListener != null) mCaldalinPlayerListener.onVideoSizeChanged(
                this, width, height, pixelWidthHeightRatio
            )
        })
    }

    override fun onRenderedFirstFrame() {
        Log.d("PlayerListener", "onRenderedFirstFrame")
        // Unlike the other forwards, this calls the listener directly on whatever thread invokes
        // this callback, instead of posting to m_handler.
        if (mCaldalinPlayerListener != null){
            mCaldalinPlayerListener.onRenderedFirstFrame()
        }
    }

    fun onSeekProcessed() {
        Log.d("PlayerListener", "onSeekProcessed:")
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        onError(error)
    }

    override fun onTracksChanged(
        trackInfos: Array<Array<Player.TrackInfo>>,
        selections: IntArray
    ) {
        Log.d("PlayerListener", "onTracksChanged:" + trackInfos + selections)
        m_handler.post(Runnable {
            if (mCaldalinPlayerListener != null)
                mCaldalinPlayerListener.onTracksChanged(trackInfos, selections)
        })
    }

    override fun onTimelineChanged(timelines: Int) {
        Log.d("PlayerListener", "onTimelineChanged:" + timelines)
    }

    companion object {

        private val TAG = "ExoSmartPlayerCallback"
        const val DRM_UNSUPPOERTED_EXCEPTION_CODE = Integer.MAX_VALUE
        const val UNKNOUN_HOST_EXCEPTION_CODE = 111
        const val HTTP_DATA_DISCONNECT_EXCEPTION_CODE = 405
        const val HTTP_DATA_SOURCE_EXCEPTION_CODE = 404
        const val DECODER_INIT_FAILED_ERROR = 1000
        /**
         * Milliseconds added to the playback position when reconnecting after an unknown-host
         * error.
         */
        const val CORRECT_TIME_FOR_EPG = 5000
    }

    /**
     * Counts consecutive unknown-host errors. Any other error that onError reports resets it to 0.
     */
    internal var countUnknownHostException = 0

}
