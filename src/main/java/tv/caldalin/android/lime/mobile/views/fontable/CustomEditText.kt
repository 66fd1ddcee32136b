/*
 * Text input field that applies FontUtil's typeface after AppCompatEditText construction. It does
 * so only when the FONT_ENABLE build constant is set and the view is not being rendered by the
 * layout editor.
 */
package tv.caldalin.android.lime.mobile.views.fontable

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.utils.FontUtil

class CustomEditText : AppCompatEditText {
    constructor(context: Context, attrs: AttributeSet, flag: Int) : super(context, attrs, flag) {
        if (BaseBuildConfigConstants.FONT_ENABLE && !isInEditMode) {
            FontUtil.setTypeface(this)
        }
    }

    constructor(context: Context) : super(context) {
        if (BaseBuildConfigConstants.FONT_ENABLE && !isInEditMode) {
            FontUtil.setTypeface(this)
        }
    }

    /**
     * Used when the field is inflated from XML; the font check mirrors the other two constructors.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (BaseBuildConfigConstants.FONT_ENABLE && !isInEditMode) {
            FontUtil.setTypeface(this)
        }
    }
}
