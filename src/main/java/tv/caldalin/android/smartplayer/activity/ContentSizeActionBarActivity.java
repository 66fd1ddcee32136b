/*
 * Keeps the pixel size of this activity's content area in contentHeight and contentWidth, shared
 * with subclasses and other callers. onCreate first loads a stored size from ScreenSizePreference.
 * It measures the content view after its first global layout only when both loaded values are
 * zero, then writes the measured size back. parseIntent can override either dimension from extras,
 * and clearLayoutSize zeroes both and stores the zeros.
 */
package tv.caldalin.android.smartplayer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;

import tv.caldalin.android.smartplayer.preference.ScreenSizePreference;

/**
 * Extended AppCompatActivity which determines the internal layout size
 * and keeps it in the screen size preference
 */
public class ContentSizeActionBarActivity extends AppCompatActivity {
    protected static final String TAG = ContentSizeActionBarActivity.class.getSimpleName();

    protected static final String EXTRA_KEY_LAYOUT_HEIGHT = "bundle_key_layout_height";
    protected static final String EXTRA_KEY_LAYOUT_WIDTH = "extra_key_layout_width";

    private View content;
    /**
     * Zero in both fields means no size is known yet, which is the condition getLayoutSize checks
     * before it measures.
     */
    public int contentHeight = 0;
    public int contentWidth = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference must be read first, because getLayoutSize decides from the loaded values
        // whether a measurement is needed.
        parseScreenSizePreference();
        getLayoutSize();
    }

    /**
     * Each dimension is replaced only when its own extra is present, so a missing extra keeps the
     * current value. Nothing read here is saved to the preference.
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
     * Reloads the stored preference and changes only height and width before saving. A
     * JSONException is only printed, and the in-memory fields stay as they are.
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
        // Measuring is skipped when either dimension is nonzero, so a stored 1080 by 0 keeps both
        // values unchanged.
        if ((contentHeight != 0) || (contentWidth != 0)) return;

        content = getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            // The content view has no size until layout has run, so its size is read from the
            // first global layout callback.
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    contentHeight = content.getHeight();
                    contentWidth = content.getWidth();

                    saveScreenSizePreference();

                    // The listener removes itself so the size is read and saved only once. Below
                    // API 16 the older method name is the only one available.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Stores the zeros too, so a later onCreate that loads them will measure the content view
     * again.
     */
    public void clearLayoutSize() {
        contentHeight = 0;
        contentWidth = 0;
        saveScreenSizePreference();
    }
}
