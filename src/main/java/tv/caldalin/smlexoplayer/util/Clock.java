package tv.caldalin.smlexoplayer.util;

/**
 * An interface through which system clocks can be read.
 */
public interface Clock {
    /**
     * Wall-clock time, so it can jump if the device clock is changed; use it for timestamps, not
     * for measuring intervals.
     */
    Clock DEFAULT = System::currentTimeMillis;

    /**
     * Returns the current time in milliseconds since the epoch.
     *
     * @see System#currentTimeMillis()
     */
    long getCurrentTimeMs();

    /**
     * A {@link Clock} implementation that returns the system time shifted by a fixed offset.
     */
    class OffsetClock implements Clock {

        private final long offsetMs;

        /**
         * Positive offsets move reported time ahead of the system clock, negative ones behind;
         * with 0 it behaves like DEFAULT.
         */
        public OffsetClock(long offsetMs) {
            this.offsetMs = offsetMs;
        }

        @Override
        public long getCurrentTimeMs() {
            return System.currentTimeMillis() + offsetMs;
        }

    }

}
