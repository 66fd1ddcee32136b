/*
 * Holds one activity and hands it back downcast to the phone, tablet or Stb base class. Each cast
 * throws ClassCastException unless the held activity really is that subclass, so callers must pick
 * the cast that matches the running activity.
 */
package tv.caldalin.android.lime.mobile.ui.base.utils;

import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.phone.BasePhoneActivity;
import tv.caldalin.android.lime.mobile.ui.stb.BaseStbActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;

/**
 * Класс для приведения контекста приложения к конкретному виду, в зависимости от
 * типа BaseActivity
 *
 */
public class AppContextCaster<T extends ABaseActivity> {

    /**
     * Stored as the common base type; the generic parameter only restricts what the constructor
     * accepts.
     */
    private ABaseActivity mABaseActivity;

    public AppContextCaster(T pABaseActivity) {
        this.mABaseActivity = pABaseActivity;
    }

    /**
     * Unchecked at compile time; a tablet or Stb activity here fails with ClassCastException.
     */
    public BasePhoneActivity castPhone() {
        return (BasePhoneActivity) mABaseActivity;
    }

    public BaseTabletActivity castTablet() {
        return (BaseTabletActivity) mABaseActivity;
    }

    public BaseStbActivity castStb() {
        return (BaseStbActivity) mABaseActivity;
    }
}
