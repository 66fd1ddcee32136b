/*
 * Draws a horizontal track with two round thumbs and turns horizontal touches into a selected
 * sub-range of the absolute bounds. The selection is stored only as two fractions, normalizedMin
 * and normalizedMax. Every change goes through setNormalizedMinValue or setNormalizedMaxValue: the
 * public setters convert a value to a fraction, the touch path converts a screen x to one, and
 * both setters clamp it, snap it through adjustNormalized and keep the thumbs apart. The getters
 * convert back to the bounds' number type on each call, and onDraw maps the fractions to pixels.
 * pressedThumb carries one gesture from its DOWN through MOVE to UP or CANCEL.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Values are
 * kept as fractions of the bar (0 to 1) and handed out in the number type of the bounds.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * The per-thumb float callbacks fire from trackTouchEvent on every tracked event, DOWN and UP
     * included, while the pair callback fires only through notifyValuesChanged.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Called when a thumb is released, and while it moves if notifyWhileDragging is set.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);

        /**
         * Called on every move of the lower thumb, with its value.
         */
        void onMinRangeChanged(float minValue);

        /**
         * Called on every move of the upper thumb, with its value.
         */
        void onMaxRangeChanged(float maxValue);
    }

    /**
     * pressedThumb holds one of these during a gesture; null means no gesture is being tracked.
     */
    private enum Thumb {MIN, MAX}

    private static final int COLOR_LINE = Color.LTGRAY;
    private static final int COLOR_RANGE = Color.rgb(0x33, 0xB5, 0xE5);
    private static final int COLOR_THUMB = Color.WHITE;

    /**
     * Kept only for its runtime class, which picks the boxed type that normalizedToValue returns;
     * all arithmetic uses the two doubles below.
     */
    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;
    /**
     * In pixels, from dp times density; the same radius also serves as the horizontal padding and
     * as half of the touch reach.
     */
    private final float thumbRadius;
    private final float lineHeight;
    /**
     * One Paint is shared by every draw call, so each draw sets its colour first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both fractions stay within 0 to 1, and the setters hold each one against the other; they
     * start out covering the whole bar.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private Thumb pressedThumb;
    /**
     * False by default, so the pair callback fires only when a thumb is released.
     */
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        // Equal bounds make valueToNormalized return 0 for every value.
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        float density = getResources().getDisplayMetrics().density;
        // At density 3 this gives a 36 px radius and a 12 px line.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        setFocusable(true);
    }

    public T getSelectedMinValue() {
        // Computed on each call, so an Integer bar from 0 to 10 with normalizedMin 0.26 returns 3
        // (2.6 rounded).
        return normalizedToValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // A value outside the bounds is clamped to a bar end and then snapped and held off the
        // other thumb, just like a drag; no listener is called.
        setNormalizedMinValue(valueToNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(valueToNormalized(value));
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The fraction a thumb settles on; the discrete bar snaps it to its steps.
     */
    protected double adjustNormalized(double normalized) {
        // Subclasses get a value already clamped to 0..1. Their result is clamped again against
        // the other thumb, so the stored fraction stays in range.
        return normalized;
    }

    /**
     * The smallest distance, as a fraction of the bar, that the two thumbs keep between them.
     */
    protected double minNormalizedDistance() {
        // Zero lets the thumbs meet. A positive value is subtracted from normalizedMax or added to
        // normalizedMin by the setters.
        return 0d;
    }

    protected double valueToNormalized(T value) {
        if (absoluteMax == absoluteMin) {
            // Guards the division below when both bounds are equal.
            return 0d;
        }
        // Not clamped here. On bounds 10..20, 15 gives 0.5 and 25 gives 1.5; the setters clamp the
        // result.
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    protected T normalizedToValue(double normalized) {
        // Linear inverse of valueToNormalized: 0.5 on bounds 10..20 gives 15.0.
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        // The class of absoluteMinValue decides the result type. Integral types round to the
        // nearest value, so 2.5 becomes 3. Number types other than these four get a Double.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private void setNormalizedMinValue(double value) {
        // Clamping to 0..1 comes first, so adjustNormalized always sees a valid fraction.
        value = adjustNormalized(Math.max(0d, Math.min(1d, value)));
        // Holds the lower thumb at or below the upper one minus the distance, never under 0: with
        // normalizedMax 0.4 and a distance of 0.1, a request for 0.7 stores 0.3. invalidate
        // schedules the redraw.
        normalizedMin = Math.max(0d, Math.min(value, normalizedMax - minNormalizedDistance()));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        value = adjustNormalized(Math.max(0d, Math.min(1d, value)));
        // Mirror of the lower setter: with normalizedMin 0.6 and a distance of 0.1, a request for
        // 0.2 stores 0.7.
        normalizedMax = Math.min(1d, Math.max(value, normalizedMin + minNormalizedDistance()));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width whenever the parent sets a limit. With no limit it asks for 20
        // radii, e.g. 720 px at a 36 px radius.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec)
                : (int) (20 * thumbRadius);
        // One thumb diameter plus vertical padding, shrunk to the offered height if there is one.
        // Horizontal space comes from padding() instead.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);

        // Draw order matters: the grey track goes first, then the selected segment over it, then
        // the thumbs, which cover the segment ends.
        paint.setColor(COLOR_LINE);
        // The track spans exactly the range that normalizedToScreen maps onto, so fractions 0 and
        // 1 sit at its ends.
        canvas.drawRect(padding(), centerY - lineHeight / 2, getWidth() - padding(), centerY + lineHeight / 2, paint);

        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        paint.setColor(COLOR_RANGE);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // The thumb being dragged is filled with the range colour instead of the thumb colour.
        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setColor(pressed ? COLOR_RANGE : COLOR_THUMB);
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that reaches neither thumb goes to the default View handling, and no
                // gesture starts.
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moves the thumb to the touch x at once, so pressing beside a thumb shifts it.
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE events are ignored after a DOWN that missed both thumbs.
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging) {
                        notifyValuesChanged();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    // The final position is applied before pressedThumb is cleared, because
                    // trackTouchEvent needs pressedThumb to know which thumb to move. CANCEL also
                    // applies the position and notifies.
                    trackTouchEvent(event);
                    pressedThumb = null;
                    setPressed(false);
                    invalidate();
                    notifyValuesChanged();
                }
                break;
            default:
                break;
        }
        // Every other event is consumed while the view is enabled.
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        // screenToNormalized already limits the result to 0..1.
        double normalized = screenToNormalized(event.getX());
        if (pressedThumb == Thumb.MIN) {
            setNormalizedMinValue(normalized);
            if (listener != null) {
                // Reports the value after clamping and snapping, converted to float.
                listener.onMinRangeChanged(getSelectedMinValue().floatValue());
            }
        } else if (pressedThumb == Thumb.MAX) {
            setNormalizedMaxValue(normalized);
            if (listener != null) {
                listener.onMaxRangeChanged(getSelectedMaxValue().floatValue());
            }
        }
    }

    private void notifyValuesChanged() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    /**
     * The thumb under the touch, the nearer one when both are in reach; null when neither is.
     */
    private Thumb evalPressedThumb(float touchX) {
        // Pixel distances from the touch to each thumb centre.
        float minDistance = Math.abs(touchX - normalizedToScreen(normalizedMin));
        float maxDistance = Math.abs(touchX - normalizedToScreen(normalizedMax));
        // The reach is two radii either side of a centre, e.g. 72 px at a 36 px radius.
        boolean minInReach = minDistance <= thumbRadius * 2;
        boolean maxInReach = maxDistance <= thumbRadius * 2;
        if (minInReach && maxInReach) {
            // Thumbs on top of each other: at the right end only the lower one can move, elsewhere
            // the side of the touch decides.
            if (minDistance == maxDistance) {
                return normalizedMin >= 1d || touchX < normalizedToScreen(normalizedMin) ? Thumb.MIN : Thumb.MAX;
            }
            // Otherwise the nearer centre wins: distances of 10 and 30 pick MIN.
            return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
        }
        // Exactly one thumb in reach gives that thumb; none gives null.
        return minInReach ? Thumb.MIN : (maxInReach ? Thumb.MAX : null);
    }

    private float padding() {
        // Padding the length of one radius keeps the thumbs at fractions 0 and 1 fully inside the
        // view.
        return thumbRadius;
    }

    private float normalizedToScreen(double normalized) {
        // Width 1000 with padding 36 maps fraction 0.5 to 36 + 0.5 × 928 = 500.
        return (float) (padding() + normalized * (getWidth() - 2 * padding()));
    }

    private double screenToNormalized(float screenX) {
        int width = getWidth();
        // Before layout, or when the view is too narrow to leave a track, every touch maps to 0
        // instead of dividing by zero or a negative span.
        if (width <= 2 * padding()) {
            return 0d;
        }
        // Touches in the padding clamp to the ends: x 20 with padding 36 gives 0.
        return Math.min(1d, Math.max(0d, (screenX - padding()) / (width - 2 * padding())));
    }
}
