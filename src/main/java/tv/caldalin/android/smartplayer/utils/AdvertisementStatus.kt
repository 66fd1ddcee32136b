/*
 * Mutable result object whose defaults are zero seconds, position -1 and rewind allowed.
 */
package tv.caldalin.android.smartplayer.utils

class AdvertisementStatus {
    var secondToEnd: Int = 0
    var nearestAdvPlayerPosition: Long = -1L
    var isRewindAllow: Boolean = true
}
