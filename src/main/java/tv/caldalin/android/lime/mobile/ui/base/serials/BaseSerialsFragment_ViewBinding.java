/*
 * Connects the fragment's grid and floating button fields to views in an inflated layout and
 * clears them again. The constructor fails if either view is missing or has another type; unbind
 * sets both fields to null and drops the target.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tv.caldalin.android.lime.mobile.R;

public class BaseSerialsFragment_ViewBinding implements Unbinder {
  private BaseSerialsFragment target;

  public BaseSerialsFragment_ViewBinding(BaseSerialsFragment target, View source) {
    this.target = target;

    target.gvCurSerials = Utils.findRequiredViewAsType(source, R.id.gvCurSerials, "field 'gvCurSerials'", GridView.class);
    target.fabReturnToUpPage = Utils.findRequiredViewAsType(source, tv.beenius.mobile.balticum.R.id.fab_return_to_up_page, "field 'fabReturnToUpPage'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    BaseSerialsFragment target = this.target;
    // A second unbind finds the target null and throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvCurSerials = null;
    target.fabReturnToUpPage = null;
  }
}
