/*
 * Turns step and minimum distance into fractions of the range once, in the constructor; the two
 * overridden hooks then snap positions and report the gap from those fractions.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;

/**
 * A range bar whose thumbs stop only on whole steps from the minimum, and stay at least
 * minDistance apart.
 */
public class DiscreteRangeSeekBar<T extends Number> extends RangeSeekBar<T> {

    private final double stepNormalized;
    private final double minDistanceNormalized;

    public DiscreteRangeSeekBar(T absoluteMinValue, T absoluteMaxValue, T step, T minDistance, Context context) {
        super(absoluteMinValue, absoluteMaxValue, context);
        double range = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        // Example: range 0 to 100 and step 5 give 0.05, so 0.37 snaps to about 0.35. An empty
        // range gives 1, and a step of 0 leaves positions unsnapped.
        stepNormalized = range > 0 ? step.doubleValue() / range : 1d;
        minDistanceNormalized = range > 0 ? Math.min(1d, minDistance.doubleValue() / range) : 0d;
    }

    @Override
    protected double adjustNormalized(double normalized) {
        if (stepNormalized <= 0) {
            return normalized;
        }
        return Math.min(1d, Math.round(normalized / stepNormalized) * stepNormalized);
    }

    @Override
    protected double minNormalizedDistance() {
        return minDistanceNormalized;
    }
}
