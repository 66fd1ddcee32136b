/*
 * A list row that inflates list_item_device into itself, binds its child views and shows a
 * device's terminal name and uid. Every constructor calls init first, so the lateinit views are
 * bound before anything else uses them. startAnimation hides the eye image and plays a frame
 * animation set as the TV image background, and stopAnimation removes that background and shows
 * the eyes again.
 */
package tv.caldalin.android.lime.mobile.views

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.sdk.sdp.objects.Device

class DeviceView : LinearLayout {
    lateinit var viewRelativeTV: RelativeLayout
    lateinit var viewImageEyes: DeviceEyeView
    lateinit var viewImageTv: ImageView
    lateinit var viewTextName: TextView
    lateinit var viewTextUid: TextView
    private var animation: AnimationDrawable? = null

    /**
     * The setter copies terminalName and uid into the two text views, so the views must already be
     * bound; a null device sets both texts to null.
     */
    var device: Device? = null
        set(device) {
            field = device
            viewTextName.text = device?.terminalName
            viewTextUid.text = device?.uid
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, device: Device) : super(context) {
        init()
        // Assigned after init because the setter writes to views that init binds.
        this.device = device
    }

    fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.list_item_device, this)
        initView()
    }

    fun initView() {
        viewRelativeTV = findViewById(R.id.viewRelativeTV)
        viewImageEyes = findViewById(R.id.viewImageEyes)
        viewImageTv = findViewById(R.id.viewImageTv)
        viewTextName = findViewById(R.id.viewTextName)
        viewTextUid = findViewById(R.id.viewTextUid)
    }

    fun stopAnimation() {
        // Resource id 0 clears the background, which drops the running animation along with it.
        viewImageTv.setBackgroundResource(0)
        viewImageEyes.visibility = View.VISIBLE
    }

    fun startAnimation() {
        viewImageEyes.visibility = View.INVISIBLE
        viewImageTv.setBackgroundResource(R.drawable.ic_multiscreen_tv_normal_animation_list)
        // The cast only succeeds while the background resource is an animation-list drawable.
        animation = viewImageTv.background as AnimationDrawable
        animation?.start()
    }

    /**
     * Builds a new drawable with the same frames and one-shot flag and each duration multiplied by
     * factor, truncated to Int: 40 ms with factor 1.5 gives 60 ms, and 25 ms with factor 0.3 gives
     * 7 ms.
     */
    fun resampleAnimation( input:AnimationDrawable, factor:Float):AnimationDrawable {
        val animationDrawable = AnimationDrawable()
        val n = input.numberOfFrames
        for (i in 0 until  n) {
            val frame = input.getFrame(i)
            val duration = input.getDuration(i)
            animationDrawable.addFrame(frame, (duration * factor).toInt())
        }
        animationDrawable.isOneShot = input.isOneShot
        return animationDrawable
    }
}
