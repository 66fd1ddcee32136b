/*
 * A vertical list of DeviceView rows driven by a touch listener installed on this view or on
 * another view. init must run first: it rebuilds the rows and registers a paused repeatable action
 * that scrolls the given ScrollView by a clamped, halved yPosition. ACTION_DOWN computes top and
 * bottom scroll bands from the touched view. ACTION_MOVE offsets every row's eyes, stores the
 * finger's distance past a band in yPosition and resumes the action, and highlights the row under
 * the finger. ACTION_UP pauses scrolling and, only after a drag, selects and animates the row
 * under the finger.
 */
package tv.caldalin.android.lime.mobile.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.managers.DelayedRepeatableActionExecutor
import tv.caldalin.android.sdk.sdp.objects.Device
import tv.caldalin.android.smartplayer.utils.IntSizeUtils

class DevicesListView : LinearLayout, View.OnTouchListener {
    /**
     * Divisors for the eye offset: a clamped offset of 110 px becomes 110 / 55 = 2 px of eye
     * movement.
     */
    private val POSITION_SCALE_WIDTH = 55.0f
    private val POSITION_SCALE_HEIGHT = 35.0f
    var selectedDevice: Device?=null
        private set
    /**
     * Mirrors the children; kept in step by the addView overload and removeAllViews override, so
     * rows added through other ViewGroup overloads are not tracked.
     */
    private val devices: MutableList<DeviceView> = ArrayList()
    /**
     * Scratch buffer for getLocationOnScreen shared by several methods; each reads it right after
     * filling it.
     */
    private val mCoordBuffer = IntArray(2)
    /**
     * Caps a scroll step at scrollSpeeds times scrollChange and also divides the band height to
     * get scrollChange.
     */
    private var scrollSpeeds = 4
    private var scrollView: ScrollView? = null
    private var delay: DelayedRepeatableActionExecutor? = null
    private var topY = 0.0
    private var bottomY = 0.0
    private var isMove = false
    private var yPosition = 0.0
    private var scrollChange = 0.0

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * Must run before touches arrive, since scrolling and selection depend on the rows and the
     * action set up here.
     */
    fun init(view: ScrollView?, devices: List<Device>) {
        removeAllViews()
        var i = 0
        val count = devices.size - 1
        while (i <= count) {
            addView(DeviceView(context, devices[i]))
            i++
        }
        scrollView = view
        delay = DelayedRepeatableActionExecutor.execute(100,{
            if (isMove) {
                if (yPosition == 0.0) {
                    return@execute
                }
                // Keep the scroll step within the allowed speed range
                val y = if (yPosition > scrollChange * scrollSpeeds) {
                    scrollChange * scrollSpeeds
                } else {
                    if (yPosition < scrollChange && yPosition > 0) {
                        scrollChange
                    } else {
                        if (yPosition > -scrollChange && yPosition < 0) {
                            -scrollChange
                        } else {
                            if (yPosition < -scrollChange * scrollSpeeds) {
                                -scrollChange * scrollSpeeds
                            } else {
                                yPosition
                            }
                        }
                    }
                }
                // With scrollChange 25 and scrollSpeeds 4, yPosition 300 clamps to 100 and scrolls
                // 50, while yPosition -10 becomes -25 and scrolls -12 because toInt truncates
                // toward zero.
                val newPosition = (y / 2).toInt()
                if (newPosition == 0) {
                    return@execute
                }
                scrollView?.scrollBy(0, newPosition)
            }
        })
        // Stays paused until scrollIfNeed sees the finger in a band.
        delay?.pause()
        selectedDevice = null
    }

    fun addView(child: DeviceView) {
        super.addView(child)
        devices.add(child)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        devices.clear()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        var curView: DeviceView
        var i: Int
        // ACTION_MASK strips the pointer index so multi-touch actions match the plain constants.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isMove = false
                calculateScrollRegion(v)
                selectedDevice = null
                for (deviceView in devices) {
                    deviceView?.stopAnimation()
                }
            }
            MotionEvent.ACTION_UP -> {
                delay?.pause()
                val size = devices.size - 1
                i = 0
                // Stops at the first row whose TV area contains the raw point, leaving i equal to
                // devices.size when none does.
                while (if (i <= size) inRegion(event.rawX, event.rawY, devices[i].viewRelativeTV).not() else false) {
                    i++
                }
                // A plain tap with no move never selects; a drag that ends on a row selects it and
                // consumes the event.
                if (i < devices.size && isMove) {
                    isMove = false
                    selectedDevice = devices[i].device
                    devices[i].startAnimation()
                    return true
                }
                isMove = false
            }
            MotionEvent.ACTION_MOVE -> run {
                // The eyes only follow the finger when the event comes from another view, whose
                // local coordinates feed redrawEyesImage.
                if (v.id != id) {
                    redrawEyesImage(v, event.x.toInt(), event.y.toInt())
                }
                isMove = true
                scrollIfNeed(event.rawX, event.rawY)
                val size = devices.size - 1
                var i = 0
                while (i <= size) {
                    val rectInside = inRegion(event.rawX, event.rawY, devices[i].viewRelativeTV)
                    curView = devices[i]
                    // The tag marks a highlighted row so the background changes only when the
                    // finger enters or leaves it.
                    if (rectInside && devices[i].viewRelativeTV.tag == null) {
                        devices[i].viewRelativeTV.tag = true
                        devices[i].viewRelativeTV.setBackgroundResource(R.drawable.bg_btn_multiscreen_player_focused_res)
                    } else if (!rectInside && devices[i].viewRelativeTV.tag != null) {
                        devices[i].viewRelativeTV.tag = null
                        devices[i].viewRelativeTV.setBackgroundResource(R.drawable.bg_btn_multiscreen_player_normal_res)
                    }
                    // Reapplied after any background change, since setBackgroundResource can
                    // replace the padding with the drawable's own.
                    curView.viewRelativeTV.setPadding(3, 3, 3, 3)
                    i++
                }
            }
        }
        return false
    }

    /**
     * Compares screen coordinates, so callers pass rawX and rawY; points exactly on an edge count
     * as outside.
     */
    private fun inRegion(motionEventX: Float, motionEventY: Float, v: View): Boolean {
        v.getLocationOnScreen(mCoordBuffer)
        return mCoordBuffer[0] + v.width > motionEventX && mCoordBuffer[1] + v.height > motionEventY && mCoordBuffer[0] < motionEventX && mCoordBuffer[1] < motionEventY
    }

    /**
     * Offsets are measured from the centre of v and clamped to half its size: width 200 and x 180
     * give 80, then 80 / 55 truncates to 1.
     */
    private fun redrawEyesImage(v: View, eventX: Int, eventY: Int) {
        val iconWidth: Int
        val x: Int
        val y: Int
        iconWidth = v.width
        val iconHeight = v.height
        x = eventX - iconWidth / 2
        val offsetX = scaleWidthPosition(x.toFloat(), (iconWidth / 2).toFloat())
        y = eventY - iconHeight / 2
        val offsetY = scaleHeightPosition(y.toFloat(), (iconHeight / 2).toFloat())
        for (deviceView in devices) {
            deviceView.viewImageEyes.setOffset(offsetX.toInt(), offsetY.toInt())
        }
    }

    /**
     * A view at screen y 100 with height 400 gives topY 200, bottomY 400 and scrollChange (200 -
     * 100) / 4 = 25.
     */
    private fun calculateScrollRegion(v: View) {
        val height = v.height
        v.getLocationOnScreen(mCoordBuffer)
        topY = mCoordBuffer[1] + height * 0.25
        bottomY = mCoordBuffer[1] + height * (1 - 0.25)
        scrollChange = (topY - mCoordBuffer[1]) / scrollSpeeds
    }

    /**
     * yPosition becomes negative above topY, positive below bottomY and zero elsewhere; this only
     * resumes the action, and pausing is left to ACTION_UP and resetAnimation.
     */
    private fun scrollIfNeed(motionEventX: Float, motionEventY: Float) {
        var y = 0.0
        // Does nothing when there is no device. The first row's horizontal span stands in for every row.
        val view = devices.firstOrNull() ?: return
        view.getLocationOnScreen(mCoordBuffer)
        val left = mCoordBuffer[0]
        val right = mCoordBuffer[0] + view.width
        val isTop = right > motionEventX && left < motionEventX && topY > motionEventY
        val isDown = right > motionEventX && left < motionEventX && bottomY < motionEventY
        y = if (isTop) {
            motionEventY - topY
        } else {
            if (isDown) {
                motionEventY - bottomY
            } else {
                0.toDouble()
            }
        }
        yPosition = y
        if (delay == null) {
            return
        }
        if (y != 0.0 && delay!!.isPause) {
            delay!!.resume()
        }
    }

    /**
     * Offsets beyond border are clamped to plus or minus border before dividing.
     */
    private fun scaleWidthPosition(offset: Float, border: Float): Float {
        val result: Float
        result = if (Math.abs(offset) > border) {
            if (offset > 0) {
                border / POSITION_SCALE_WIDTH
            } else {
                -border / POSITION_SCALE_WIDTH
            }
        } else {
            offset / POSITION_SCALE_WIDTH
        }
        return result
    }

    private fun scaleHeightPosition(offset: Float, border: Float): Float {
        val result: Float
        result = if (Math.abs(offset) > border) {
            if (offset > 0) {
                border / POSITION_SCALE_HEIGHT
            } else {
                -border / POSITION_SCALE_HEIGHT
            }
        } else {
            offset / POSITION_SCALE_HEIGHT
        }
        return result
    }

    /**
     * Returns the screen centre of the TV image in the row under the finger, or (0, 0) when no row
     * contains it.
     */
    fun getTouchPosition(event: MotionEvent): IntSizeUtils {
        val mItems = devices.size
        for (i in 0 until mItems) {
            if (inRegion(event.rawX, event.rawY, devices[i].viewRelativeTV)) {
                devices[i].viewImageTv.getLocationOnScreen(mCoordBuffer)
                return IntSizeUtils(mCoordBuffer[0] + devices[i].viewImageTv.width / 2, mCoordBuffer[1] + devices[i].viewImageTv.height / 2)
            }
        }
        return IntSizeUtils(0, 0)
    }

    /**
     * Stops every row's animation and pauses any running auto-scroll.
     */
    fun resetAnimation() {
        for (deviceView in devices) {
            if (deviceView != null) {
                deviceView.stopAnimation()
            }
        }
        if (delay != null) {
            delay!!.pause()
        }
    }

}
