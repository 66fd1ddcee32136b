package com.ctrlplusz.anytextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.R;

/**
 * Stand-in for the AnyTextView library (com.ctrlplusz.anytextview, not served): sets on a TextView the
 * typeface its layout names with the typeface attribute, a font file under assets/fonts/ (loaded once,
 * then shared). A font that can't be loaded leaves the view's typeface as it was.
 */
final class Fonts {
    private static final String TAG = "AnyTextView";
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private Fonts() {
    }

    static void apply(TextView view, Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnyTextView);
        String name = a.getString(R.styleable.AnyTextView_typeface);
        a.recycle();
        if (name == null || name.isEmpty()) {
            return;
        }
        Typeface typeface;
        synchronized (CACHE) {
            typeface = CACHE.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Font not found: fonts/" + name);
                    return;
                }
                CACHE.put(name, typeface);
            }
        }
        view.setTypeface(typeface);
    }
}
