/*
 * Loads program artwork into image views through Glide, falling back to the channel logo and then
 * to a placeholder drawable. The public overloads turn raw logo paths into full URLs with
 * IconFetcher, and the EPG variants also look up the channel through ChannelWorker. All of them
 * end in the overload taking two URLs, which tries the program image first and hands failures to
 * setChannelLogoForEpg. Two lists remember URLs that failed so that later calls skip them. A
 * leading-margin span lets description text flow around a thumbnail.
 */
package tv.caldalin.android.lime.mobile.managers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import kotlin.math.ceil

import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.utils.DpPxUtils
import tv.caldalin.android.lime.mobile.utils.IconFetcher

class EpgImageManager() {

    private var placeholder: Drawable? = null

    /**
     * Program image URLs that failed to load, stored as the first comma-separated part of the URL.
     * Entries are added from posted blocks and are never removed in the shown code.
     */
    private val epgsNotHaveLogo = ArrayList<String>()
    /**
     * Channel logo URLs that failed to load; a URL found here goes straight to the placeholder
     * without a new request.
     */
    private val channelsNotHaveLogo = ArrayList<String>()

    /**
     * Drawable shown when no channel logo can be loaded; until this is called, such views are left
     * with a null drawable.
     */
    fun setPlaceholder(drawable: Drawable) {
        placeholder = drawable
    }

    @JvmOverloads
    fun setImageForView(context: Context, epg: EPGDomain?, iconFetcher: IconFetcher, requestManager: RequestManager, image: ImageView?, placeHolder: ImageView? = null, callback: ImageManagerCallback? = null) {
        // Nothing is touched when the view or the wrapped program is missing; past this point
        // channelId must be non-null or `!!` throws.
        if (image == null || epg?.epg == null) return
        val channelId = epg.epg.channelId!!
        // The channel lookup may return null; the channel logo URL is then whatever fullUrlByWidth
        // gives for null.
        val channelD = ChannelWorker.getChannelById(context, channelId)

        val logoEpg = iconFetcher.fullUrlByWidth(epg.epg.logo)
        val channelLogo = channelD?.channel?.logo
        setImageForView(
                iconFetcher.fullUrlByWidth(channelLogo),
                logoEpg, requestManager,
                image,
                placeHolder,
                callback
        )
    }

    fun setChannelLogoForView(context: Context, epg: EPGDomain?, iconFetcher: IconFetcher, requestManager: RequestManager, image: ImageView?) {
        if (image == null || epg?.epg == null) return
        val channelId = epg.epg.channelId!!
        val channelD = ChannelWorker.getChannelById(context, channelId)
        val channelLogo = channelD?.channel?.logo
        val logo = iconFetcher.fullUrlByWidth(channelLogo)
        // Clearing first keeps a reused view from showing its previous logo while the new request
        // runs.
        image.setImageDrawable(null)
        setChannelLogoForEpg(logo, requestManager, image)
    }

    /**
     * Channel-list variant: the channel's current program URL serves as the program image, with no
     * placeholder view or callback.
     */
    fun setImageForView(channelD: ChannelDomain?, iconFetcher: IconFetcher, requestManager: RequestManager, image: ImageView?) {
        if (image == null) return
        val channelLogoFullUrl = iconFetcher.fullUrlByWidth(channelD?.channel?.logo)
        val epgLogoFullUrl = iconFetcher.fullUrlByWidth(channelD?.curProgramUrl)
        setImageForView(
                channelLogoFullUrl,
                epgLogoFullUrl, requestManager, image, null, null
        )
    }

    fun setImageForView(channelLogoUrl: String?, epgLogoUrl: String?, iconFetcher: IconFetcher, requestManager: RequestManager?, image: ImageView, placeHolder: ImageView?) {
        val logo = iconFetcher.fullUrlByWidth(epgLogoUrl)
        setImageForView(
                iconFetcher.fullUrlByWidth(channelLogoUrl),
                logo, requestManager, image, placeHolder, null
        )
    }

    /**
     * Both views are cleared first. The program image is tried only when its URL is non-empty, a
     * RequestManager is present, the URL has no empty imageName parameter, and it has not failed
     * before. Otherwise the channel logo is requested at once and onSetChannelImage fires
     * synchronously.
     */
    fun setImageForView(channelLogoUrl: String?, epgLogoUrl: String?, requestManager: RequestManager?, image: ImageView, placeHolder: ImageView?, callback: ImageManagerCallback? = null) {
        placeHolder?.setImageDrawable(null)
        image.setImageDrawable(null)
        if (epgLogoUrl != null && epgLogoUrl.isNotEmpty() && requestManager != null && !epgLogoUrl.contains("imageName=&") && !epgsNotHaveLogo.contains(epgLogoUrl)) {
            // Only the first comma-separated URL is loaded, e.g. "a.jpg,b.jpg" loads "a.jpg".
            val logo = epgLogoUrl.split(",")[0]
            requestManager.load(logo).addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    // The callback runs on the view's thread; when both URLs are equal, the
                    // success is reported as a channel image.
                    image.post {
                        if (channelLogoUrl != epgLogoUrl) {
                            callback?.onSetEpgImage()
                        } else {
                            callback?.onSetChannelImage()
                        }
                    }
                    // Returning false lets Glide put the drawable into the view itself.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    image.post {
                        epgsNotHaveLogo.add(logo)
                        setChannelLogoForEpg(channelLogoUrl, requestManager, image)
                        callback?.onSetChannelImage()
                    }
                    // Returning true marks the failure as handled. The posted block records the
                    // URL and starts a channel-logo request on the same view.
                    return true
                }
            }).into(image)
        } else {
            setChannelLogoForEpg(channelLogoUrl, requestManager, image)
            callback?.onSetChannelImage()
        }
    }

    private fun setChannelLogoForEpg(logo: String?, requestManager: RequestManager?, imageView: ImageView) {
        if (logo != null && !logo.contains("imageName=&") && requestManager != null && !channelsNotHaveLogo.contains(logo)) {
            requestManager
                .load(logo)
                .addListener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        imageView.post {
                            channelsNotHaveLogo.add(logo)
                            // Shown on failure; unlike the direct fallback branch, this path adds
                            // no padding.
                            imageView.setImageDrawable(placeholder)
                        }
                        return true
                    }
                })
                .into(imageView)
        } else {
            // The 8dp side padding is applied only when no request is made.
            val paddingHoriz = DpPxUtils.convertDpToPixel(8f, imageView.context).toInt()
            imageView.setPadding(paddingHoriz, 0, paddingHoriz, 0)
            imageView.setImageDrawable(placeholder)
        }
    }

    // Flows the text around the thumbnail by indenting the lines beside it
    fun tryFlowText(text: String, thumbnailView: View, messageView: TextView, paddingRight: View?, style: Any?) {
        // Newlines become spaces so the text stays one paragraph, whose first lines the margin
        // span indents.
        val text = text.replace("\n", " ")
        // Posted so the thumbnail has been measured; a width of 0 means it is not laid out yet,
        // and the text is left unchanged.
        thumbnailView.post {
            val spannable = SpannableString(text)
            val width = thumbnailView.measuredWidth
            if (width != 0) {
                val height = thumbnailView.measuredHeight
                val fontHeight = messageView.paint.textSize
                // The line count is the thumbnail height over the text size, rounded up. For
                // example, 100px height with 36px text gives ceil(2.78) = 3 indented lines.
                val margin = ceil((height / fontHeight).toDouble()).toInt()
                spannable.setSpan(MyLeadingMarginSpan2(margin, width), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Replacing the params drops any RelativeLayout rules previously set on the
                // message view.
                messageView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                // Right padding matches the other view's width only while that view is visible.
                if (paddingRight != null && paddingRight.visibility == View.VISIBLE) {
                    messageView.setPadding(0, 0, paddingRight.measuredWidth, 0)
                }
                if (style != null) {
                    spannable.setSpan(style, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                messageView.text = spannable
            }
        }
    }

    interface ImageManagerCallback {
        fun onSetChannelImage()
        fun onSetEpgImage()
    }

    /**
     * The first argument is the number of indented lines; the second is the indent in pixels.
     */
    inner class MyLeadingMarginSpan2(private val lines: Int, private val margin: Int) : LeadingMarginSpan.LeadingMarginSpan2 {

        /**
         * Together with getLeadingMarginLineCount, "first" holds for the first `lines` lines,
         * which get the indent; later lines get 0.
         */
        override fun getLeadingMargin(first: Boolean): Int =
                if (first)
                    margin
                else
                    0

        override fun getLeadingMarginLineCount(): Int = lines

        /**
         * Draws nothing, so the indented area stays empty for the thumbnail view.
         */
        override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
                                       text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout) {

        }

    }
}
