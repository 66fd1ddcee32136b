/*
 * Rewrites a stream url into a time-windowed DVR request. setUrl records the url and decides
 * whether it qualifies. modifyUrl turns an offset and a duration into start and end dates, and the
 * Date overload replaces the query with DVR, start and end. waitForUrl returns the latest url.
 * origUrl keeps the caller's url, so each window reads its start from that url and not from an
 * earlier rewrite. One SimpleDateFormat pattern is used for both parsing and formatting.
 */
package tv.caldalin.android.smartplayer.exo

import android.net.Uri
import android.util.Log

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import tv.caldalin.smlexoplayer.Player

/**
 * Holds the state of one stream in url, origUrl and accepted; each setUrl call resets all three.
 */
class WowzaUrlCreator : Player.UrlCreator {

    /**
     * Default window length in seconds, used when durationS is zero or negative. It is multiplied
     * by 1000 before being added to a millisecond time.
     */
    private val windowLength: Long = 1800
    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so this instance must not be
     * shared across threads.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
    private var url: Uri? = null
    /**
     * Set only in setUrl and never touched by modifyUrl, so repeated windows always start from the
     * caller's url.
     */
    private var origUrl: Uri? = null
    private var accepted = false

    override fun setUrl(url: String) {
        this.url = Uri.parse(url)
        // Both fields point at the same parsed Uri until modifyUrl builds a new one. Uri is
        // immutable, so neither can change the other.
        origUrl = this.url
        // A url is handled here only when it has both a DVR and a start query parameter; otherwise
        // modifyUrl(start, end) leaves the url unchanged.
        accepted = this.url?.getQueryParameter("DVR") != null && this.url!!.getQueryParameter("start") != null
        Log.i(ExoSmartPlayer.TAG, "set url " + url + " accepted " + accepted)
    }

    /**
     * Returns the start parameter as epoch seconds, or 0.0 when it is absent or cannot be parsed.
     */
    override fun getStartTimeS(currentUrl: String): Double {
        val url = Uri.parse(currentUrl)
        val start = url.getQueryParameter("start")
        var timestamp: Long = 0
        if (start != null) {
            try {
                // The pattern has no zone field, so the text is read in the device's default time
                // zone, the same zone that format() later writes in. The pattern also has no
                // milliseconds, so the result is always whole seconds.
                timestamp = format.parse(start).time
            } catch (e: ParseException) {
                Log.e(ExoSmartPlayer.TAG, "getStartTimeS url fail", e)
                return 0.0
            }
        }
        return timestamp / 1000.0
    }

    /**
     * offsetS and durationS are in seconds. For example, with no start in the original url, offset
     * -60 and duration 0 give a window from 60 s ago to 1740 s ahead, since the default length is
     * 1800 s.
     */
    override fun modifyUrl(offsetS: Double, durationS: Double) {

        // init the windows as now
        var start = Date()

        // if the original url has a start and the offset is not negative - take the window start from the original
        val param = origUrl!!.getQueryParameter("start")
        // The offset is not added here, so any non-negative offset reuses the original start as it
        // is.
        if (param != null && offsetS >= 0) {
            // The origUrl!! above throws if setUrl was never called, so modifyUrl must come after
            // setUrl.
            try {
                start = format.parse(param)
            } catch (e: ParseException) {
                // If parsing fails, start stays at the current time and is not shifted by the
                // offset.
                Log.e(ExoSmartPlayer.TAG, "modify url fail", e)
            }

        } else {
            // if the original url has no start or the offset is negative -
            // shift the window start from now by the offset
            start = Date(start.time + (1000 * offsetS).toLong())
        }

        // if end time is not set - set the default window length
        val end = Date(start.time + (if (durationS <= 0) windowLength else durationS.toLong()) * 1000)

        // build the url
        modifyUrl(start, end)

        // toLong cuts off any fraction of durationS, so 600.9 gives a 600 s window. The logged url
        // is unchanged when the url was not accepted.
        Log.i(ExoSmartPlayer.TAG, "modifyUrl: for offset " + offsetS + " duration " + durationS + " " + this@WowzaUrlCreator.url)
    }

    /**
     * Only scheme, authority and path are kept; every original query parameter is replaced by DVR,
     * start and end.
     */
    override fun modifyUrl(start: Date, end: Date) {

        // if not accepted (no dvr either start specified) - not a wowza url
        if (!accepted) {
            // Returning here leaves url exactly as setUrl parsed it, so waitForUrl then returns
            // the caller's url untouched.
            return
        }

        // create the new parameters
        val parameters = "DVR=&start=" + format.format(start) + "&end=" + format.format(end)

        // create a single usable url from base url and the new modified parameters
        url = Uri.Builder()
            .scheme(url!!.scheme)
            .encodedAuthority(url!!.authority)
            .encodedPath(url!!.path)
            .encodedQuery(parameters)
            .build()
    }

    /**
     * The url is built synchronously, so msec is not used. This throws if setUrl was never called.
     */
    override fun waitForUrl(msec: Int): String {
        return url!!.toString()
    }

    override fun defaultTimeout(): Int {
        // A constant 1000. This class never waits, so the value has no effect inside it.
        return 1000
    }

    override fun isUrlAccepted(): Boolean {
        return accepted
    }

    override fun isPauseLive(): Boolean {
        // Returns true whether or not the url was accepted.
        return true
    }
}
