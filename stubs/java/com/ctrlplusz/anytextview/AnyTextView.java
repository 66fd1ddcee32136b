package com.ctrlplusz.anytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for AnyTextView (com.ctrlplusz.anytextview, not served): a TextView in the font its layout
 * names (app:typeface="Name.ttf", from assets/fonts/; see Fonts).
 */
public class AnyTextView extends TextView {
    public AnyTextView(Context context) {
        super(context);
    }

    public AnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.apply(this, context, attrs);
    }

    public AnyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, context, attrs);
    }
}
