/*
 * Wires the notifications fragment to its layout. It finds the clear-all view, stores it as
 * btnClearAll and routes its clicks to onClickBtn. It also keeps that view so unbind can detach
 * the listener again.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseFavoriteNotificationsFragment_ViewBinding implements Unbinder {
  private BaseFavoriteNotificationsFragment target;

  private View view7f0a00c0;

  public BaseFavoriteNotificationsFragment_ViewBinding(final BaseFavoriteNotificationsFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, so a layout without it fails
    // at bind time.
    view = Utils.findRequiredView(source, R.id.clearAll, "field 'btnClearAll' and method 'onClickBtn'");
    target.btnClearAll = Utils.castView(view, R.id.clearAll, "field 'btnClearAll'", Button.class);
    this.view7f0a00c0 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click has finished
    // on the main thread, so a quick double tap calls onClickBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BaseFavoriteNotificationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClearAll = null;

    // Removing the listener stops a later click from calling into a fragment whose bindings are
    // already cleared.
    this.view7f0a00c0.setOnClickListener(null);
    this.view7f0a00c0 = null;
  }
}
