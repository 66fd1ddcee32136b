/*
 * Binds the fragment's three annotated view fields to views found by id in the inflated root view.
 * findRequiredViewAsType throws an exception naming the field if a view is missing or has the
 * wrong type. unbind nulls the fields and drops the fragment reference, so a second unbind throws
 * IllegalStateException.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSettingsFavouriteChannelsFragment_ViewBinding implements Unbinder {
    private BaseSettingsFavouriteChannelsFragment target;

    @UiThread
    public BaseSettingsFavouriteChannelsFragment_ViewBinding(BaseSettingsFavouriteChannelsFragment target, View source) {
        this.target = target;

        target.gvProgramms = Utils.findRequiredViewAsType(source, R.id.gvProgramms, "field 'gvProgramms'", GridView.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", Button.class);
        target.btnRemoveAll = Utils.findRequiredViewAsType(source, R.id.clearAll, "field 'btnRemoveAll'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseSettingsFavouriteChannelsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvProgramms = null;
        target.btnDelete = null;
        target.btnRemoveAll = null;
    }
}
