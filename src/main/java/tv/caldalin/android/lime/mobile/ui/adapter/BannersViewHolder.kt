/*
 * Runs a banner carousel on a page that starts out hidden and is made visible once a banner has
 * loaded. setImages stores the recommendation items and their non-empty image URLs, then loads the
 * selected one through Glide. TargetListener shows each loaded image and starts a
 * DelayedRepeatableActionExecutor timer that calls selectNextBanner. The arrow buttons stop that
 * timer and step through the banners with wrap-around, and a tap on the image is forwarded to
 * BannersCallback. The owner drives the timer through pauseSwitch, resumeSwitch and destroySwitch.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.managers.BannersCallback
import tv.caldalin.android.lime.mobile.managers.DelayedRepeatableActionExecutor
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView
import tv.caldalin.android.sdk.sdp.objects.RecomContent

class BannersViewHolder(baseActivity: ABaseActivity, bannerPage: FrameLayout, bannersCallback: BannersCallback) : View.OnClickListener {

    var bannerPage: FrameLayout? = null
    lateinit var imageView: ImageView
        private set
    /**
     * Index into images, which is the list setNewImage loads from.
     */
    internal var selectedBannerPosition: Int = 0
    private var nextBannerButton: ImageView? = null
    private var prevBannerButton: ImageView? = null
    private var nextBannerId: Int = 0
    private var backBannerId: Int = 0
    internal var images: MutableList<String> = mutableListOf()
    internal var recomendetContentList: MutableList<RecomContent> = mutableListOf()
    private val bannerImageFetcher: IconFetcher
    private val requestManager: RequestManager
    private val targetListener: TargetListener

    internal var isImageViewHeightSet: Boolean = false
    internal var switchBannerTask: DelayedRepeatableActionExecutor? = null
    /**
     * Default switch delay, in the same unit as an item's duration multiplied by 1000.
     */
    internal val imageSwitchDelayTime = 20000
    internal var listener: DelayedRepeatableActionExecutor.DelayedRepeatableActionListener? = null
    private var content: List<Any>? = null

    fun setContent(content: List<Any>) {
        this.content = content
    }

    init {
        this.targetListener = TargetListener(baseActivity)
        this.bannerPage = bannerPage
        images = mutableListOf()
        recomendetContentList = mutableListOf()

        val activity = baseActivity as FragmentActivity
        requestManager = Glide.with(activity)
        // Called by the timer when it fires, so each timer run advances one banner.
        listener = DelayedRepeatableActionExecutor.DelayedRepeatableActionListener { selectNextBanner() }

        if (this.bannerPage != null) {
            imageView = this.bannerPage!!.findViewById(R.id.image_button_banner)
            imageView.setOnClickListener { v ->
                if (System.currentTimeMillis() - MainPageCategoryView.lastClickTime <= MainPageCategoryView.MAX_CLICK_DELAY) {
                    return@setOnClickListener
                }
                if (images.isEmpty()) {
                    return@setOnClickListener
                }
                val bannerUrl = images[selectedBannerPosition]
                if (!recomendetContentList.isEmpty()) {
                    // Finds the item by matching its image URL, and only the first match is used.
                    // A non-empty extUrl takes precedence over the id, and an item with neither is
                    // ignored.
                    for (content in recomendetContentList) {
                        if (bannerUrl == content.image) {
                            if (TextUtils.isEmpty(content.extUrl)) {
                                if (content.id != null) {
                                    bannersCallback.selectItemById(this.content, content.id!!)
                                }
                            } else {
                                bannersCallback.onBannerWithExternalUrlClicked(content.extUrl)
                            }
                            break
                        }
                    }
                }
            }
            nextBannerButton = this.bannerPage!!.findViewById(R.id.image_button_next_banner)
            prevBannerButton = this.bannerPage!!.findViewById(R.id.image_button_back_banner)
            // Kept so onClick can tell the two arrow buttons apart by view id.
            nextBannerId = nextBannerButton!!.id
            backBannerId = prevBannerButton!!.id
            prevBannerButton!!.setOnClickListener(this)
            nextBannerButton!!.setOnClickListener(this)
        }

        val width = baseActivity.contentWidth
        val height = baseActivity.contentHeight
        val half_width = width / 2
        val half_height = height / 2

        // Requests images at half the content size with the larger side first, so 1080x1920
        // content gives halves of 540 and 960, passed as 960 and 540.
        val bannerFetcher: IconFetcher = if (half_width > half_height) {
            IconFetcher.buildItemResize(activity, half_width, half_height)
        } else {
            IconFetcher.buildItemResize(activity, half_height, half_width)
        }
        bannerImageFetcher = bannerFetcher

        // Replaces the lists created above with fresh empty ones, and content stays empty until
        // setContent is called.
        this.images = arrayListOf()
        this.content = arrayListOf()
    }

    fun setImages(recomContents: List<RecomContent>) {
        recomendetContentList.clear()
        recomendetContentList.addAll(recomContents)

        images.clear()
        for (i in recomContents.indices) {
            val image = recomContents[i].image
            if (!TextUtils.isEmpty(image)) {
                images.add(image!!)
            }
        }
        // Cancels the running timer so it cannot advance over the new list. A new timer is created
        // only when the next image finishes loading.
        if (switchBannerTask != null) {
            switchBannerTask!!.pause()
            switchBannerTask!!.destroy()
            switchBannerTask = null
        }
        if (!images.isEmpty()) {
            // Keeps the old position unless it is now out of range, in which case it starts again
            // from the first banner.
            if (selectedBannerPosition !in images.indices) {
                selectedBannerPosition = 0
            }
            setNewImage(selectedBannerPosition)
        } else {
            // With no usable images the view is cleared and no timer is started.
            imageView.setImageDrawable(null)
            selectedBannerPosition = 0
        }
    }

    override fun onClick(v: View) {
        // Manual navigation stops auto-switching, and onResourceReady starts a fresh timer once
        // the chosen image has loaded.
        if (switchBannerTask != null) {
            switchBannerTask!!.pause()
            switchBannerTask!!.destroy()
            switchBannerTask = null
        }
        if (v.id == nextBannerId) {
            selectNextBanner()
        } else if (v.id == backBannerId) {
            selectBackBanner()
        }
    }

    internal fun selectNextBanner() {
        // Wraps forward, so with 3 images position 2 becomes 0. setNewImage ignores any position
        // outside the list.
        if (selectedBannerPosition == images.size - 1) {
            selectedBannerPosition = 0
        } else {
            selectedBannerPosition++
        }
        setNewImage(selectedBannerPosition)
    }

    private fun selectBackBanner() {
        // Wraps backward, so position 0 becomes the last index.
        if (selectedBannerPosition == 0) {
            selectedBannerPosition = images.size - 1
        } else {
            selectedBannerPosition--
        }
        setNewImage(selectedBannerPosition)
    }

    /**
     * Does nothing when no timer exists, for example before the first image has loaded.
     */
    fun resumeSwitch() {
        if (switchBannerTask != null) {
            switchBannerTask!!.resume()
        }
    }

    fun pauseSwitch() {
        if (switchBannerTask != null) {
            switchBannerTask!!.pause()
        }
    }

    fun destroySwitch() {
        if (switchBannerTask != null) {
            switchBannerTask!!.destroy()
        }
    }

    /**
     * Only drops the timer reference, because stopping a running timer is what destroySwitch does.
     */
    fun destroy() {
        imageView.setImageDrawable(null)
        images.clear()
        recomendetContentList.clear()
        this.content = null
        switchBannerTask = null
        listener = null
    }

    internal fun setNewImage(position: Int) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= images.size || images.size == 0) {
            return
        }
        val url = images[position]
        // submit() gives Glide no view target, so the result reaches the screen only through
        // targetListener.
        requestManager.load(bannerImageFetcher.fullUrlMaxDim(url))
                .error(R.drawable.ic_banners_robocop)
                .addListener(targetListener)
                .submit()
    }

    inner class TargetListener(private val baseActivity: ABaseActivity) : RequestListener<Drawable> {

        /**
         * Work is posted through the page view so it runs on the UI thread. While the page is
         * still hidden, the failing URL is removed and the item that moves into its index is tried
         * instead. Once the page is visible, a running timer is paused, the carousel skips ahead
         * and the timer is resumed. Returning true marks the failure as handled by this listener.
         */
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, first: Boolean): Boolean {
            bannerPage!!.post {
                if (bannerPage!!.visibility != View.VISIBLE) {
                    // Drop the image that failed and try the one that now takes its position
                    if (images.size > 0 && selectedBannerPosition >= 0 && selectedBannerPosition < images.size) {
                        images.removeAt(selectedBannerPosition)
                        // After removing the last entry the index is out of range, so this call
                        // returns without loading anything.
                        setNewImage(selectedBannerPosition)
                    }
                } else if (switchBannerTask != null) {
                    switchBannerTask?.pause()
                    selectNextBanner()
                    switchBannerTask?.resume()
                }
            }
            return true
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, first: Boolean): Boolean {
            bannerPage?.post {
                // Clears the previous image before the new one is set.
                imageView.setImageDrawable(null)
                // A BitmapDrawable is shown by its bitmap; any other drawable type is shown as it is.
                val bitmapImage = (resource as? BitmapDrawable)?.bitmap
                // Sizes the view only once, from the first image that loads, so later banners are
                // scaled into that same height.
                if (!isImageViewHeightSet) {
                    setImageViewHeight(imageView, bitmapImage?.height ?: resource.intrinsicHeight, bitmapImage?.width ?: resource.intrinsicWidth)
                    isImageViewHeightSet = true
                }
                if (bitmapImage != null) imageView.setImageBitmap(bitmapImage) else imageView.setImageDrawable(resource)
                setImageViewMatrix()
                if (bannerPage!!.visibility != View.VISIBLE) {
                    bannerPage!!.visibility = View.VISIBLE
                }
                // An item's own duration overrides the default, so a duration of 5 gives 5000.
                var delayTime = imageSwitchDelayTime
                if (selectedBannerPosition >= 0 && selectedBannerPosition < recomendetContentList.size) {
                    val content = recomendetContentList[selectedBannerPosition]
                    if (content.duration != null) {
                        delayTime = content.duration!! * 1000
                    }
                }
                if (switchBannerTask != null) {
                    switchBannerTask?.pause()
                    switchBannerTask?.destroy()
                    switchBannerTask = null
                }
                // Each successful load replaces any existing timer with a new one, which restarts
                // the countdown for the banner now shown.
                switchBannerTask = DelayedRepeatableActionExecutor.execute(delayTime, listener)
            }
            return true
        }

        fun setImageViewHeight(imageView: ImageView, bmpHeightPx: Int, bmpWidthPx: Int) {
            // Keeps the image's aspect ratio at full screen width. A bitmap 1200 wide and 600 high
            // gives 0.5, so a 1080 px screen yields a height of 540.
            val k1 = 1.0f * bmpHeightPx / bmpWidthPx
            val newHeight = (baseActivity.resources.displayMetrics.widthPixels * k1).toInt()
            val layoutParams = imageView.layoutParams
            layoutParams.height = newHeight
            imageView.layoutParams = layoutParams
        }

        fun setImageViewMatrix() {
            val matrix = Matrix()
            val bmpWidthPx = imageView.drawable.intrinsicWidth
            // Scales uniformly so the drawable's width fills the screen width, so a 540 px wide
            // drawable on a 1080 px screen gets a factor of 2.0.
            val k1 = (1.0f * baseActivity.resources.displayMetrics.widthPixels) / bmpWidthPx
            matrix.postScale(k1, k1)
            imageView.imageMatrix = matrix
        }
    }
}
