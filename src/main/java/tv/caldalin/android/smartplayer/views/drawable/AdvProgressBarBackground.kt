/*
 * Paints a progress bar background in two layers. First comes a base drawable whose width follows
 * the drawable level. Then one overlay drawable is painted per ad segment, on top of the base.
 * Setting advertisementList invalidates the drawable so the segments are redrawn. If a child
 * drawable is null, its layer is skipped.
 */
package tv.caldalin.android.smartplayer.views.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class AdvProgressBarBackground() : Drawable() {
    var normalProgressBarBackground: Drawable? = null
    var advProgressBarBackground: Drawable? = null
    var advertisementList : List<Double> = listOf<Double>()
        set(value) {
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        val w = bounds.width()
        val h = bounds.height()
        // Drawable level runs from 0 to 10000
        val fullBarRectLevel = Rect(this.bounds)
        // A level of 2500 on a 400 px wide bar gives right = left + 400*2500*0.0001 = left + 100,
        // a quarter of the bar.
        fullBarRectLevel.right = (fullBarRectLevel.left + (this.bounds.width()*level*0.0001)).toInt()
        normalProgressBarBackground?.bounds = Rect(fullBarRectLevel.left, fullBarRectLevel.top, fullBarRectLevel.right, fullBarRectLevel.bottom)
        normalProgressBarBackground?.draw(canvas)
        // advertisementList holds start/end fractions of the bar in pairs
        for (i in 0..advertisementList.lastIndex step 2) {
            // Copying the filled rect keeps only its top and bottom; left and right are replaced
            // below.
            val advDraw = Rect(fullBarRectLevel)
            val advL = advertisementList[i]
            val advR = advertisementList[i+1]
            // Each pair is scaled by the full width, not the filled part, so a segment's extent
            // does not change with the level; pair (0.25, 0.5) at width 400 spans x = 100 to 200.
            advDraw.left = (w*advL).toInt()
            advDraw.right = (w*advR).toInt()
            advProgressBarBackground?.bounds = Rect(advDraw.left, advDraw.top, advDraw.right, advDraw.bottom)
            advProgressBarBackground?.draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }
}
