/*
 * Keeps the pixel size of this activity's content area in contentHeight and contentWidth. onCreate
 * loads a stored size from ScreenSizePreference and then always registers a one-shot layout
 * listener. That listener measures the content view and saves the result, replacing whatever was
 * loaded. parseIntent lets callers override either dimension from extras without saving.
 */
package tv.caldalin.android.smartplayer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;

import tv.caldalin.android.smartplayer.preference.ScreenSizePreference;

/**
 * Extended FragmentActivity which determines the internal layout size
 * and keeps it in the screen size preference
 */
public class ContentSizeFragmentActivity extends FragmentActivity {
    protected static final String TAG = ContentSizeFragmentActivity.class.getSimpleName();

    protected static final String EXTRA_KEY_LAYOUT_HEIGHT = "bundle_key_layout_height";
    protected static final String EXTRA_KEY_LAYOUT_WIDTH = "extra_key_layout_width";

    private View content;
    public int contentHeight = 0;
    /**
     * These fields hold the stored size from onCreate until the first layout callback replaces
     * them with measured values.
     */
    public int contentWidth = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loaded values are only a placeholder: getLayoutSize has no early return, so a
        // measured size always replaces them once layout completes.
        parseScreenSizePreference();
        getLayoutSize();
    }

    /**
     * A dimension changes only when its extra is present. A value read here is overwritten later
     * if the layout listener has not fired yet.
     */
    public void parseIntent(final Intent intent) {
        if ((intent != null) && intent.hasExtra(EXTRA_KEY_LAYOUT_HEIGHT))
            contentHeight = intent.getIntExtra(EXTRA_KEY_LAYOUT_HEIGHT, 0);

        if ((intent != null) && intent.hasExtra(EXTRA_KEY_LAYOUT_WIDTH))
            contentWidth = intent.getIntExtra(EXTRA_KEY_LAYOUT_WIDTH, 0);
    }

    public void parseScreenSizePreference() {
        final ScreenSizePreference preference = ScreenSizePreference.fromPreferences(this);

        contentHeight = preference.height;
        contentWidth = preference.width;
    }

    /**
     * Reloads the preference so its other fields are kept, then stores the current height and
     * width. A JSONException is printed and otherwise ignored.
     */
    public void saveScreenSizePreference() {
        try {
            final ScreenSizePreference preference = ScreenSizePreference.fromPreferences(this);

            preference.height = contentHeight;
            preference.width = contentWidth;

            preference.save(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void getLayoutSize() {
        content = getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            // The size is read only after layout, because before that the content view reports
            // zero height and width.
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    contentHeight = content.getHeight();
                    contentWidth = content.getWidth();

                    saveScreenSizePreference();

                    // Removing the listener after the first call limits the measurement to one per
                    // creation. API levels below 16 use the older method name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
