/*
 * Maps video heights and bitrates onto a fixed ladder of named resolutions, from auto at height 0
 * up to 2160, and getText gives each entry a display label. getResolution picks the highest entry
 * whose height does not exceed the quality's height. It falls back to a bitrate bracket only when
 * the height is negative.
 */
package tv.caldalin.android.smartplayer.enums

import tv.caldalin.android.smartplayer.objects.VideoQuality

/**
 * Entries are declared in ascending height order, and both height lookups scan values() in that
 * order, so a new entry must be placed by its height.
 */
enum class EVideoResolution(var height: Int) {

    auto(0),
    p240(240),
    p360(360),
    p480(480),
    p540(540),
    p720(720),
    p1080(1080),
    p1440(1440),
    p2160(2160);

    fun getText(): String {
        when (this) {
            EVideoResolution.p240 -> {
                return "240p"
            }
            EVideoResolution.p360 -> {
                return "360p"
            }
            EVideoResolution.p480 -> {
                return "480p"
            }
            EVideoResolution.p540 -> {
                return "540p"
            }
            EVideoResolution.p720 -> {
                return "720p"
            }
            EVideoResolution.p1080 -> {
                return "1080p"
            }
            EVideoResolution.p1440 -> {
                return "1440p"
            }
            EVideoResolution.p2160 -> {
                return "2160p"
            }
            EVideoResolution.auto -> {
                return "Auto"
            }
        }
    }

    companion object {

        val resolutions: Array<EVideoResolution>
            get() = values()

        fun getResolution(videoQuality: VideoQuality): EVideoResolution {
            return getResolutionLowest(videoQuality)
        }

        /**
         * Walks from p2160 downward and returns the first entry at or below the height. For
         * example, 700 skips 720 and returns p540. Because auto has height 0, any non-negative
         * height ends at auto at worst.
         */
        private fun getResolutionLowest(videoQuality: VideoQuality): EVideoResolution {
            if (videoQuality.height >= 0) {
                val resolutions = values()
                for (i in resolutions.size - 1 downTo 0) {
                    if (videoQuality.height >= resolutions[i].height) return resolutions[i]
                }
            }
            return getResolutionByBitrate(videoQuality.bitrate)
        }

        private fun getResolutionHighest(videoQuality: VideoQuality): EVideoResolution {
            if (videoQuality.height >= 0) {
                for (res in values()) {
                    if (videoQuality.height <= res.height) {
                        return res
                    }
                }
                return auto
            }
            return getResolutionByBitrate(videoQuality.bitrate)
        }


        /**
         * Brackets are half-open. For example, 1.2E6 is below 1.5E6 and gives p480, exactly 2E6
         * gives p1080, and zero or a negative bitrate gives auto.
         */
        private fun getResolutionByBitrate(bitrate: Int): EVideoResolution {
            return when {
                bitrate <= 0 -> auto
                bitrate < 1E6 -> p240
                bitrate < 1E6 * 1.5 -> p480
                bitrate < 2E6 -> p720
                else -> p1080
            }
        }
    }
}
