/*
 * Looks up the grid and the two buttons in the inflated view and assigns them to the fragment's
 * fields. Utils.findRequiredViewAsType fails when an id is absent or has another type. unbind sets
 * the fields and the target to null, so a second unbind throws IllegalStateException.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSettingsFavouriteMoviesFragment_ViewBinding implements Unbinder {
    private BaseSettingsFavouriteMoviesFragment target;

    public BaseSettingsFavouriteMoviesFragment_ViewBinding(BaseSettingsFavouriteMoviesFragment target, View source) {
        this.target = target;

        // The quoted string names the field in the error message when the lookup fails.
        target.gvMovies = Utils.findRequiredViewAsType(source, R.id.gvMovies, "field 'gvMovies'", GridView.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", Button.class);
        target.btnRemoveAll = Utils.findRequiredViewAsType(source, R.id.clearAll, "field 'btnRemoveAll'", Button.class);
    }

    @Override
    public void unbind() {
        BaseSettingsFavouriteMoviesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvMovies = null;
        target.btnDelete = null;
        target.btnRemoveAll = null;
    }
}
