/*
 * Immutable description of one video track's index, bitrate, size and speed text.
 */
package tv.caldalin.android.smartplayer.objects

data class VideoQuality(
    val trackIndex: Int = -1,
    val bitrate: Int = -1,
    val height: Int = -1,
    val width: Int = -1,
    val speedMbsAsString: String = ""
) {
}
