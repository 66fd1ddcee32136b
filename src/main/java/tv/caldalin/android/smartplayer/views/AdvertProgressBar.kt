/*
 * Shows an ad countdown as a RelativeLayout holding an inflated progress bar and text view.
 * setProgress turns the distance from a position to two end times into whole seconds, and show()
 * makes the view visible and draws it. While the required seconds are non-negative, the text shows
 * the formatted count and the bar fills. After that, tapping the text can hide the view and hand
 * the original end time to the listener.
 */
package tv.caldalin.android.smartplayer.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import tv.caldalin.android.smartplayer.R

class AdvertProgressBar : RelativeLayout {
    val TAG = "AdvertProgressBar"

    lateinit var progressView: ProgressBar
    lateinit var textView: TextView

    private var listener: Listener? = null

    private var durationRequired = 0
    private var durationRequiredInital = 0

    private var durationOriginal = 0
    private var durationOriginalInitial = 0

    var progressColor = Color.GRAY
    var textColor = Color.WHITE

    private var textTemplate = ""
    private var skipText = ""

    private var advEndTimeRequired = -1L
    private var advEndTimeOriginal = -1L
    private var position = -1L

    interface Listener {
        fun onClickSkip(advEndTime:Long)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, flag: Int) : super(context, attrs, flag) {
        init()
    }

    fun setListener(listener:Listener?) {
        this.listener = listener
    }

    fun getListener():Listener? {
        return listener
    }

    fun setProgress(position: Long, advEndTimeRequired: Long = -1, advEndTimeOriginal: Long = -1) {
        this.position = position
        this.advEndTimeRequired = advEndTimeRequired
        this.advEndTimeOriginal = advEndTimeOriginal

        // Integer division truncates toward zero. Position 3500 with a required end of 10000 gives
        // 6500/1000 = 6 seconds, and a gap of -500 still gives 0.
        durationRequired = ((advEndTimeRequired - position).toInt()) / 1000
        // The starting totals are captured only while the view is hidden. They freeze at the last
        // values set before show() and serve as the bar's full scale.
        if (visibility != View.VISIBLE) {
            durationRequiredInital = durationRequired
        }

        // This works like the required duration, but measures to the original end, which the skip
        // tap reports.
        durationOriginal = ((advEndTimeOriginal - position).toInt()) / 1000
        if (visibility != View.VISIBLE) {
            durationOriginalInitial = durationOriginal
        }
    }

    fun show() {
        setVisibility(View.VISIBLE)

        updateProgress()
    }

    fun hide() {
        // This guard means repeated hide() calls leave an already hidden or invisible view alone.
        if (visibility == View.VISIBLE) {
            setVisibility(View.GONE)
        }
    }

    fun init() {
        val root = View.inflate(context, R.layout.progress_horizontal_with_text, this)

        progressView = root.findViewById(R.id.progressView)
        // This runs from every constructor, so it uses the default colors; setColors is how new
        // colors reach the child views.
        progressView!!.progressTintList = ColorStateList.valueOf(progressColor)

        textView = root.findViewById(R.id.textView)
        textView!!.setTextColor(textColor)

        textView!!.setOnClickListener(View.OnClickListener {
            // Taps do nothing while the required countdown is zero or more, and also do nothing
            // when no listener is set.
            if (durationRequired >= 0)
                return@OnClickListener

            if (listener != null) {
                hide()

                listener!!.onClickSkip(advEndTimeOriginal)
            }
        })
    }

    fun setColors(progressColor: Int, textColor: Int) {
        progressView!!.progressTintList = ColorStateList.valueOf(progressColor)
        textView!!.setTextColor(textColor)
    }

    private fun updateProgress() {
        if (durationRequired >= 0) {

            val required = durationRequired
            val requiredMax = durationRequiredInital

            val text = String.format(textTemplate, durationRequired)

            textView!!.text = text
            // The bar shows the fraction elapsed: with a starting total of 10 and 6 remaining, (10
            // - 6) * 100 / 10 = 40.
            progressView!!.progress = ((requiredMax - required) * 100f / requiredMax).toInt()
        } else if (durationOriginal >= 0) {
            // Once the original time reaches zero seconds the bar hides. Before that, the skip
            // text appears only when the required span started shorter than the original one, for
            // example 5 against 15.
            if (durationOriginal == 0) {
                hide()
                return
            }

            if (durationRequiredInital < durationOriginalInitial) {
                textView!!.text = skipText
            }
        }
    }

    fun setTextTemplate(textTemplate: String) {
        this.textTemplate = textTemplate
    }

    fun setTextSkipAds(text: String) {
        this.skipText = text
    }
}
