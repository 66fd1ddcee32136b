/*
 * Sets a view's content description from a string resource resolved in English, whatever the
 * device locale, optionally prefixed with the view's resource name and a slash.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import java.util.Locale;

public class ContentDescriptionManager {

    public static void setContentDesc(View view, int stringId) {
        setContentDesc(view, stringId, false);
    }

    /**
     * With addResourceId the view must have an id, because getResourceName throws
     * Resources.NotFoundException for View.NO_ID. Example: resource name "app:id/play" and string
     * "Play" give "app:id/play/Play".
     */
    public static void setContentDesc(View view, int stringId, boolean addResourceId) {
        Context context = view.getContext();
        Resources resources = context.getResources();

        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = new Locale("en");
        String res = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, a separate English configuration context is used, and the shared
            // Resources are left untouched.
            Context englishContext = context.createConfigurationContext(config);
            if (addResourceId) res = englishContext.getResources().getResourceName(view.getId()) + "/";
            res += englishContext.getResources().getString(stringId);
            view.setContentDescription(res);
        } else {
            Locale defaultLocale = resources.getConfiguration().locale;
            // Older versions switch the shared Resources to English, then restore the previous
            // locale. Any other lookup on that Resources object in between would also get English.
            resources.updateConfiguration(config, null);
            if (addResourceId) res = resources.getResourceName(view.getId()) + "/";
            res += resources.getString(stringId);
            view.setContentDescription(res);
            config.locale = defaultLocale;
            resources.updateConfiguration(config, null);
        }
        view.setContentDescription(res);
    }
}
