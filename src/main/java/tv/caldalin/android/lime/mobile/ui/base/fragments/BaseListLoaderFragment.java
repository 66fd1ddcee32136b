package tv.caldalin.android.lime.mobile.ui.base.fragments;

import tv.caldalin.android.lime.mobile.enums.IFrame;

/**
 * Base fragment for loader list view elements.
 */

public abstract class BaseListLoaderFragment<T>
        extends BaseListLoaderDoubleTypeFragment<T, T> {

    /**
     * Base constructor.
     */
    public BaseListLoaderFragment(IFrame iFrame) {
        super(iFrame);
    }
}
