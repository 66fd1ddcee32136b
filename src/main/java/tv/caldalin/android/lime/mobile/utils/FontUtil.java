/*
 * Chooses one of two asset typefaces by whether the view's current typeface is bold. Each typeface
 * is cached in a static field after its first load, so all views share one instance. Loading runs
 * under the class lock, so two threads cannot load the same font twice.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app font (from assets) to text views, keeping each view's bold or normal style.
 */
public class FontUtil {

    private static final String FONT_REGULAR = "fonts/Roboto-Light.ttf";
    private static final String FONT_BOLD = "fonts/Roboto-Medium.ttf";

    private static Typeface regular;
    private static Typeface bold;

    private FontUtil() {
    }

    public static void setTypeface(TextView view) {
        Typeface current = view.getTypeface();
        // A view with no typeface counts as normal.
        boolean isBold = current != null && current.isBold();
        view.setTypeface(getTypeface(view.getContext(), isBold));
    }

    private static synchronized Typeface getTypeface(Context context, boolean isBold) {
        if (isBold) {
            if (bold == null) {
                bold = Typeface.createFromAsset(context.getAssets(), FONT_BOLD);
            }
            return bold;
        }
        if (regular == null) {
            regular = Typeface.createFromAsset(context.getAssets(), FONT_REGULAR);
        }
        return regular;
    }
}
