/*
 * Finds the container view by id in the favorites list layout and stores it in mContainerUI.
 * unbind sets that field and its own target to null.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseFavoritesListFragment_ViewBinding implements Unbinder {
  private BaseFavoritesListFragment target;

  public BaseFavoritesListFragment_ViewBinding(BaseFavoritesListFragment target, View source) {
    this.target = target;

    target.mContainerUI = Utils.findRequiredViewAsType(source, R.id.containerUI, "field 'mContainerUI'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    BaseFavoritesListFragment target = this.target;
    // A second unbind throws here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerUI = null;
  }
}
