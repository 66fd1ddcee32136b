/*
 * Activity-level operations for locale, dialogs, orientation locking and switching, main progress
 * visibility, keyboard hiding and root view lookup. The three orientation-changing calls each
 * report a boolean result.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.view.View;

import java.util.Locale;

import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;

public interface IBaseOperationActivity {

    public void setLocale(Locale locale);


    public void showDialog(ADialog dialog);


    public void unlockOrientation() ;

    public void lockOrientation();

    public boolean setOrientationPortrait(int virtualId);

    public boolean setOrientationLandscape(int virtualId);

    public boolean changeOrientationAndUpdateAppMode();

    public void setVisibilityMainProgress(int visibilityMainProgress);

    public void hideKeyboard();

    public Runnable getRunnableHideKeyboard();

    public View findRootElement();

}
