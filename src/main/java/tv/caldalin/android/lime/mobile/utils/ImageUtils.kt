/*
 * Builds image URLs by joining the base image address from MetaDataManager with path segments and
 * size parameters taken from string resources, and loads drawables in a way that depends on the
 * API level. TYPE_CROP and TYPE_RESIZE choose between crop and resize resource strings; any value
 * other than TYPE_CROP is treated as resize.
 */
package tv.caldalin.android.lime.mobile.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.Constants
import tv.caldalin.android.lime.mobile.content.MetaDataManager

object ImageUtils {
    val TYPE_CROP: Int = 1
    val TYPE_RESIZE: Int = 2

    // content: 0 - channel, 1 and 3 - movie, 2 - EPG event
    fun generateImageUrl(content: Int, image: String): String {
        // Codes 1 and 3 both map to the movie path; any other code returns an empty string rather
        // than a partial URL.
        return when (content) {
            0 -> MetaDataManager.imageURL + Constants.URL_IMAGE_TV_CHANNEL + image
            1 -> MetaDataManager.imageURL + Constants.URL_IMAGE_MOVIES + image
            2 -> MetaDataManager.imageURL + Constants.URL_IMAGE_EPG + image
            3 -> MetaDataManager.imageURL + Constants.URL_IMAGE_MOVIES + image
            else -> ""
        }
    }

    fun getDrawable(context: Context, resId: Int): Drawable {
        // From API 21 the two-argument overload resolves theme attributes against the context's
        // theme; older versions use the one-argument call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            context.resources.getDrawable(resId, context.theme)
        else context.resources.getDrawable(resId)
    }

    fun generateOriginalUrl(context: Context): String {
        return MetaDataManager.imageURL + context.getString(R.string.image_resize_after_url)
    }

    fun generatePreImageUrl(context: Context, type: Int, height: Int): String {
        // The pre-type resource is a format string filled with height; for example, height 300 is
        // substituted into the crop or resize segment chosen by getImagePreType.
        return MetaDataManager.imageURL + context.getString(R.string.image_resize_after_url) +
                context.getString(getImagePreType(type), height)
    }

    fun generatePreImageUrl(context: Context, type: Int, width: Int, height: Int): String {
        // The size segment comes from getImageSize, which fills the image_crop_pre_url_size format
        // with width and then height.
        return MetaDataManager.imageURL + context.getString(R.string.image_resize_after_url) +
                getImageSize(context, width, height)
    }

    fun generatePreImageUrlByWidth(context: Context, type: Int, width: Int): String {
        // Appends only a width parameter, formatted by getImageWidth.
        return MetaDataManager.imageURL + context.getString(R.string.image_resize_after_url) +
                getImageWidth(context, width)
    }

    fun getImageType(type: Int): Int {
        // Returns a resource id, not text; callers must resolve it with getString.
        return if (type == TYPE_CROP) R.string.image_crop_url else R.string.image_resize_url
    }

    fun getImageSize(context: Context, width: Int, height: Int): String {
        return context.getString(R.string.image_crop_pre_url_size, width, height)
    }

    fun getImageWidth(context: Context, width: Int): String {
        return context.getString(R.string.image_resize_pre_url_width, width)
    }

    fun getImagePreType(type: Int): Int {
        return if (type == TYPE_CROP) {
            R.string.image_crop_pre_url
        } else {
            R.string.image_resize_pre_url
        }
    }
}
