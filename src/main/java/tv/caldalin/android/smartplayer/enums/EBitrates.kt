/*
 * Defines five bitrate levels in bits per second and builds the list of levels a variant offers.
 * getBitrates writes the given values into the mutable bitrate of the first constants and returns
 * that prefix, so the new values stay on the shared enum constants for every later reader.
 */
package tv.caldalin.android.smartplayer.enums

private const val BITS_IN_ONE_KBIT = 1000
private const val BITS_IN_ONE_MBIT = BITS_IN_ONE_KBIT * BITS_IN_ONE_KBIT

enum class EBitrates(var bitrate: Int) {
    //@formatter:off
    LOW_QUALITY         (1  * BITS_IN_ONE_MBIT),                //   1 Mbit/s
    MEDIUM_QUALITY      ((1.5 * BITS_IN_ONE_MBIT).toInt()),     // 1.5 Mbit/s
    GOOD_QUALITY        (2  * BITS_IN_ONE_MBIT),                //   2 Mbit/s
    HIGH_QUALITY        ((2.5 * BITS_IN_ONE_MBIT).toInt()),     // 2.5 Mbit/s
    EXCELLENT_QUALITY   (3  * BITS_IN_ONE_MBIT);                //   3 Mbit/s
    //@formatter:on

    companion object {

        private val limeBitrates = arrayOf(
            1 * BITS_IN_ONE_MBIT,
            (1.5 * BITS_IN_ONE_MBIT).toInt(),
            2 * BITS_IN_ONE_MBIT,
            (2.5 * BITS_IN_ONE_MBIT).toInt()
        )

        /**
         * Null returns all five constants unchanged. The four-entry limeBitrates sets LOW through
         * HIGH to 1,000,000, 1,500,000, 2,000,000 and 2,500,000, returns those four, and leaves
         * EXCELLENT at 3,000,000. More than five entries throws ArrayIndexOutOfBoundsException.
         */
        fun getBitrates(bitrates: Array<Int>?): Array<EBitrates> {
            if (bitrates == null) {
                return values()
            } else {
                val bitratesSize = bitrates.size
                for (i in 0 until bitratesSize)
                    values()[i].bitrate = bitrates[i]
                return values().asList().subList(0, bitrates.size).toTypedArray()
            }
        }

        fun getBitratesByVariant(appVariant: EAppVariant): Array<EBitrates> {
            return when (appVariant) {
                EAppVariant.LIME -> getBitrates(limeBitrates)
                else -> getBitrates(limeBitrates)
            }
        }

    }
}
