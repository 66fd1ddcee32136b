/*
 * Declares the events a SmartPlayer reports to its host: buffering, preparation, completion,
 * seeking, errors, tracks, first frame and progress. It also includes queries the player makes
 * back to the host, about unavailable content and ad-limited seeking.
 */
package tv.caldalin.android.smartplayer.listener

import android.media.TimedText
import tv.caldalin.android.smartplayer.SmartPlayer
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus
import tv.caldalin.smlexoplayer.Player

interface SmartPlayerListener{
    fun onTimedText(mPlayer: SmartPlayer, timedText: TimedText)
    fun onBufferingUpdate(mp: SmartPlayer, enoughData: Boolean)
    fun onCompletion(mp: SmartPlayer)
    fun onPrepared(mp: SmartPlayer, startWhenPrepared: Boolean)
    fun onVideoSizeChanged(mp: SmartPlayer, width: Int, height: Int, pixelWidthRation: Float)
    fun onSeekComplete( mp: SmartPlayer)
    fun onError(mp: SmartPlayer, framework_err: Int, impl_err: Int): Boolean
    fun onInfo(mp: SmartPlayer, what: Int, extra: Int): Boolean
    fun onStartSeekFromOnline()
    fun onTracksChanged(trackInfos: Array<Array<Player.TrackInfo>>, ints: IntArray)
    fun onAudioCapabilitiesChanged()
    fun onRenderedFirstFrame()
    fun onUpdateProgress(progress: Int, position: Int, duration: Int)
    /**
     * Takes the current position and duration and returns a Boolean verdict, while
     * stopUnavailableLive takes no arguments.
     */
    fun stopUnavailableContent(position: Int, duration: Int): Boolean
    fun stopUnavailableLive(): Boolean
    fun getCurrentPositionRelative(): Int
    /**
     * The returned AdvertisementStatus carries the seconds to the end, the nearest ad position and
     * whether the rewind may go ahead; the return type allows null.
     */
    fun isRewindForwardAvailiable(oldPosition: Int, newPosition: Int, duration: Int): AdvertisementStatus?
}
