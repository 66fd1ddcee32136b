/*
 * Helpers around a Player that map a stream file extension to a content type code and convert
 * between positions in a language-sorted audio track list, player track indices and language
 * strings. getSortedAudioTracks builds the list that getTracksNames, getSelectedTrack,
 * setAudioTrackByPos, getAudioTrackPosByIdentifier and findAudioTrackIndexByLang index into, so a
 * position taken from one of them must be passed back through another that uses the same list.
 * These lookups match tracks by the hash of their language, so the first track with a given
 * language wins. The shared appVariant field decides whether that list is sorted, so it should be
 * set before these calls.
 */
package tv.caldalin.android.smartplayer.exo.utils

import android.net.Uri

import com.google.android.exoplayer2.util.Log

import java.util.Collections
import java.util.Comparator

import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.smlexoplayer.Player

class ExoRenderUtils {

    companion object {
        const val EXT_DASH = ".mpd"
        private const val EXT_HLS = ".m3u8"
        const val EXT_SS = ".ism"

        val DASH_NAME = "DASH"
        val HLS_NAME = "hls"

        /**
         * Shared mutable state that every getSortedAudioTracks call reads; while it is null, the
         * order depends on how isIgnoreAudioTrackSort treats null.
         */
        var appVariant: EAppVariant? = null

        // Ranks both tracks by language and orders them by rank
        private val mediaFormatComparator =
            Comparator { o1: Player.TrackInfo, o2: Player.TrackInfo ->
                val rank = { t: Player.TrackInfo ->
                    if (t.format.language?.endsWith(Languages.GREEK.iso639_2t) == true) -4
                    else if (t.format.language?.endsWith(Languages.LATVIAN.iso639_2t) == true) -3
                    else if (t.format.language?.endsWith(Languages.RUSSIAN.iso639_2t) == true) -2
                    else if (t.format.language?.endsWith(Languages.UNKNOWN.iso639_2t) == true) -1
                    else if (t.format.language?.endsWith(Languages.UNDEFINED.iso639_2t) == true) -1
                    else 0
                }
                // Sorts ascending by rank: Greek -4, Latvian -3, Russian -2, unknown or undefined
                // -1, and any other or null language 0, each matched with endsWith on the code.
                // For example, a Greek track against a Russian one gives -4 - (-2) = -2, so the
                // Greek track comes first.
                rank(o1) - rank(o2)
            }

        /**
         * Chooses by the suffix of the last path segment: .mpd gives 0, .ism gives 1 and .m3u8
         * gives 2. A missing segment or any other suffix gives -1. The query is not part of the
         * path, so a/b.m3u8?x=1 still gives 2.
         */
        fun resolveContentType(uri: Uri): Int {
            val lastPathSegment = uri.lastPathSegment
            return lastPathSegment?.let {
                when {
                    it.endsWith(EXT_DASH) -> {
                        0
                    }
                    it.endsWith(EXT_SS) -> {
                        1
                    }
                    it.endsWith(EXT_HLS) -> {
                        2
                    }
                    else -> -1
                }
            } ?: -1
        }

        /**
         * Scans track type 1 from index 1 upward, skipping index 0, and returns the first index
         * whose bitrate equals the argument. A bitrate of -1, no match and a match that could only
         * be at index 0 all return 0.
         */
        fun getTrackPositionByBitrate(player: Player, bitrate: Int): Int {

            if (bitrate == -1) {
                return 0
            }

            val tracksCount = player.getTrackCount(1)
            var track = 0

            for (i in 1 until tracksCount) {
                val trackInfo = player.getTrackInfo(1, i)
                val format = trackInfo.format
                if (bitrate == format.bitrate) {
                    track = i
                    break
                }
            }

            return track
        }

        fun getTracksNames(player: Player): Array<String> {
            val audioTracks = getSortedAudioTracks(player)
            val arr = arrayOfNulls<String>(audioTracks.size)
            for (i in arr.indices) {
                val format = audioTracks[i].format
                Log.d("ExoRenderUtils", "audioTrack info, format: $format")
                arr[i] = audioTracks[i].format.language
            }
            // Null languages are dropped, so the array can be shorter than the sorted track list,
            // and its positions can then differ from that list's positions.
            return arr.filterNotNull().toTypedArray<String>()
        }

        fun getSortedAudioTracks(player: Player?): List<Player.TrackInfo> {
            val infos = emptyList<Player.TrackInfo>().toMutableList()
            if (player == null) {
                return infos
            }
            val count = player.getTrackCount(0)

            // With only one audio track this loop is skipped and the list stays empty, so callers
            // that index into it treat a single-track stream as having no tracks.
            if (count > 1) {
                for (i in 0 until count) {
                    infos.add(player.getTrackInfo(0, i))
                }
            }

            // Sorting runs only when isIgnoreAudioTrackSort returns true for appVariant. The sort
            // is stable, so tracks with equal rank keep the player's order.
            if (EAppVariant.isIgnoreAudioTrackSort(appVariant) && infos.size > 0) {
                Collections.sort(infos, mediaFormatComparator)
            }
            return infos
        }

        /**
         * Returns every track of type 2 in player order, unsorted.
         */
        fun getSubtitles(player: Player?): List<Player.TrackInfo> {
            val infos = emptyList<Player.TrackInfo>().toMutableList()
            if (player == null) {
                return infos
            }
            val count = player.getTrackCount(2)

            if (count > 0) {
                for (i in 0 until count) {
                    infos.add(player.getTrackInfo(2, i))
                }
            }

            return infos
        }

        fun getSubtitlesNames(player: Player?): Array<String> {
            if (player == null) {
                return emptyArray()
            } else {
                val count = player.getTrackCount(2)
                val arr = arrayOfNulls<String>(count)
                for (i in arr.indices) {
                    val info = player.getTrackInfo(2, i)
                    arr[i] = info.format.language
                }
                // Dropping null languages can shift later names one place left of the player index
                // that setSubsTrackByPos expects.
                return arr.filterNotNull().toTypedArray<String>()
            }
        }

        fun getSelectedTrack(player: Player?): Int {
            return if (player == null) {
                0
            } else {
                // Maps the player's selected audio track to its position in the sorted list by
                // comparing language hashes; in Kotlin a null language hashes to 0. Duplicate
                // languages resolve to the first sorted entry, and no match or fewer than two
                // tracks gives 0.
                val language =
                    player.getTrackInfo(0, player.getSelectedTrack(0)).format.language
                val infos = getSortedAudioTracks(player)
                val count = infos.size
                val temp = language.hashCode()
                if (count > 1) {
                    var current: Int
                    var position = 0
                    for (i in 0 until count) {
                        current = infos[i].format.language.hashCode()
                        if (temp == current) {
                            position = i
                            break
                        }
                    }
                    position
                } else {
                    0
                }
            }
        }

        fun getSelectedTrackInfo(player: Player?): Player.TrackInfo? {
            return if (player == null) {
                null
            } else {
                player.getTrackInfo(0, player.getSelectedTrack(0))
            }
        }

        fun setSubsTrackByPos(player: Player?, position: Int) {
            if (player == null) {
                return
            }
            player.setSelectedTrack(2, position)
        }

        fun getSelectedSubtitle(player: Player?): Int {
            return if (player == null) {
                0
            } else {
                player.getSelectedTrack(2)
            }
        }

        fun setAudioTrackByPos(player: Player?, position: Int): Int {
            if (player == null) {
                return 0
            }
            val count = player.getTrackCount(0)
            val audioTrackInfos = getSortedAudioTracks(player)
            if (audioTrackInfos.isEmpty()) {
                return 0
            }
            // Converts a sorted-list position back to a player index. It takes that entry's
            // language hash, then selects and returns the first player audio track with the same
            // language. It returns 0 when nothing matches or when the sorted list is empty, which
            // includes the single-track case, and in those cases nothing is selected.
            val temp = audioTrackInfos[position].format.language.hashCode()
            return if (audioTrackInfos.size - 1 >= position && count > 0) {
                var current: Int
                for (i in 0 until count) {
                    current = player.getTrackInfo(0, i).format.language.hashCode()
                    if (temp == current) {
                        player.setSelectedTrack(0, i)
                        return i
                    }
                }
                0
            } else {
                0
            }
        }

        /**
         * Does the same conversion as setAudioTrackByPos without changing the selection. For
         * example, with sorted list [gre, eng] and player order [eng, gre], identifier 0 becomes
         * player index 1.
         */
        fun getAudioTrackPosByIdentifier(player: Player?, identifier: Int): Int {
            if (player == null) {
                return 0
            }

            val tracksCount = player.getTrackCount(0)
            val sortedAudioTracksInfo = getSortedAudioTracks(player)

            if (sortedAudioTracksInfo.isEmpty()) {
                return 0
            }

            val temp = sortedAudioTracksInfo[identifier].format.language.hashCode()

            return if (sortedAudioTracksInfo.size - 1 >= identifier && tracksCount > 0) {
                var current: Int

                for (i in 0 until tracksCount) {
                    val track = player.getTrackInfo(0, i)
                    current = track.format.language.hashCode()
                    if (temp == current) {
                        return i
                    }
                }
                0
            } else {
                0
            }
        }

        /**
         * Searches the player's own track order rather than the sorted list, so unlike the
         * position-based helpers it also works when only one audio track exists. It returns true
         * only when a track was selected.
         */
        fun setAudioTrackByLang(player: Player?, lang: String): Boolean {
            if (player == null) {
                return false
            } else {
                val count = player.getTrackCount(0)
                val temp = lang.hashCode()
                return if (count > 0) {
                    var current: Int
                    for (i in 0 until count) {
                        current = player.getTrackInfo(0, i).format.language.hashCode()
                        if (temp == current) {
                            player.setSelectedTrack(0, i)
                            return true
                        }
                    }
                    false
                } else {
                    false
                }
            }
        }

        fun findAudioTrackIndexByLang(player: Player?, lang: String): Int {
            if (player == null) {
                return -1
            }

            val audioTracks = getSortedAudioTracks(player)
            val temp = lang.hashCode()

            return if (audioTracks.size > 0) {
                // The return inside forEachIndexed exits the whole function because the lambda is
                // inlined. The index returned refers to the sorted list, and -1 means no match or
                // fewer than two tracks.
                audioTracks.forEachIndexed { index, trackInfo ->
                    val current = trackInfo.format.language.hashCode()
                    if (temp == current) {
                        return index
                    }
                }
                -1
            } else {
                -1
            }
        }
    }
}
