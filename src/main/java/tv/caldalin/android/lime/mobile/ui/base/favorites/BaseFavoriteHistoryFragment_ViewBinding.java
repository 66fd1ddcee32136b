/*
 * Connects the clearAll view to BaseFavoriteHistoryFragment.onClickBtn through a debouncing click
 * listener, and removes that link on unbind.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseFavoriteHistoryFragment_ViewBinding implements Unbinder {
  private BaseFavoriteHistoryFragment target;

  private View clearAllView;

  public BaseFavoriteHistoryFragment_ViewBinding(final BaseFavoriteHistoryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout has no clearAll view. The view is kept so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.clearAll, "method 'onClickBtn'");
    clearAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    clearAllView.setOnClickListener(null);
    clearAllView = null;
  }
}
