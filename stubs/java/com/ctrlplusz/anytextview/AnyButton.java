package com.ctrlplusz.anytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for AnyButton (com.ctrlplusz.anytextview, not served): a Button in the font its layout names
 * (app:typeface="Name.ttf", from assets/fonts/; see Fonts).
 */
public class AnyButton extends Button {
    public AnyButton(Context context) {
        super(context);
    }

    public AnyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.apply(this, context, attrs);
    }

    public AnyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, context, attrs);
    }
}
