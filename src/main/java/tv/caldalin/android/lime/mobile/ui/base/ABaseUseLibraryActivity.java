/*
 * Base activity that shows a message in a custom layout at the top of the screen using the Crouton
 * library. Each message stays for ten seconds, and any messages still queued are cleared when the
 * activity is destroyed.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.activity.ContentSizeActionBarActivity;

public abstract class ABaseUseLibraryActivity extends ContentSizeActionBarActivity {

    /**
     * 10 * 1000 milliseconds, so each message stays for 10 seconds.
     */
    private static final int DURATION_LONG_10 = 10 * 1000;
    private static final Configuration DEF_CONFIG = new Configuration.Builder()
            .setDuration(DURATION_LONG_10)
            .build();

    @Override
    protected void onDestroy() {
        // Croutons are cleared before super.onDestroy, so no message still queued for this
        // activity is shown after it is gone.
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

    @SuppressLint("InflateParams")
    public void showMessageOnTop(@StringRes int resId) {
        LayoutInflater inflater = LayoutInflater.from(this);

        // There is no parent to inflate into here, which is why the lint warning is suppressed;
        // Crouton attaches the view to the activity itself.
        View customView = inflater.inflate(R.layout.layout_crouton_custom_view, null);
        ((TextView)customView.findViewById(R.id.tvMessage)).setText(resId);
        Crouton.make(this, customView).
                setConfiguration(DEF_CONFIG).
                show();
    }

    @SuppressLint("InflateParams")
    public void showMessageOnTop(String message) {
        LayoutInflater inflater = LayoutInflater.from(this);

        View customView = inflater.inflate(R.layout.layout_crouton_custom_view, null);
        ((TextView)customView.findViewById(R.id.tvMessage)).setText(message);
        Crouton.make(this, customView).
                setConfiguration(DEF_CONFIG).
                show();
    }

}
