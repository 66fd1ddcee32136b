/*
 * Overrides the two load callbacks of DefaultEventLogger and logs under the same tag without the
 * time prefix. A completed load logs only its uri. A failed load logs the uri and the error at
 * debug level, with no stack trace.
 */
package tv.caldalin.android.smartplayer.exo

import android.util.Log

import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData

import java.io.IOException

import tv.caldalin.smlexoplayer.DebugListener
import tv.caldalin.smlexoplayer.DefaultEventLogger

/**
 * Only the outcome of each load is logged; other logger events keep the base class behaviour.
 */
class LoadEventLogger : DefaultEventLogger() {

    override fun onLoadCompleted(
        eventTime: DebugListener.EventTime?,
        loadEventInfo: LoadEventInfo?,
        mediaLoadData: MediaLoadData?
    ) {
        // A null loadEventInfo makes the uri null, and Kotlin's toString on a null value gives
        // "null", so this line never throws.
        Log.d("EventLogger",loadEventInfo?.uri.toString())
    }

    override fun onLoadError(
        eventTime: DebugListener.EventTime?,
        loadEventInfo: LoadEventInfo?,
        mediaLoadData: MediaLoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) {
        // The uri and error are joined with an underscore in one line; either may print as "null".
        Log.d("EventLogger","${loadEventInfo?.uri}_${error}")
    }

}
