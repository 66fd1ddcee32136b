/*
 * Callback interface that delivers the new FilterValue when a filter changes.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;

public interface IChangeFilterListener {

    public void onChangeFilter(FilterValue value);

}
