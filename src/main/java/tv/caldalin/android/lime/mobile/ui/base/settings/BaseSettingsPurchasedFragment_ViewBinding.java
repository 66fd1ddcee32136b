/*
 * Generated ButterKnife binding that assigns the fragment's three view fields from the inflated
 * root and clears them again on unbind.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tv.beenius.mobile.balticum.R;

public class BaseSettingsPurchasedFragment_ViewBinding implements Unbinder {
  private BaseSettingsPurchasedFragment target;

  public BaseSettingsPurchasedFragment_ViewBinding(BaseSettingsPurchasedFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is absent or has another view type, naming the
    // quoted field in the error.
    target.gvCurMovies = Utils.findRequiredViewAsType(source, R.id.gvCurMovies, "field 'gvCurMovies'", RecyclerView.class);
    target.fabReturnToUpPage = Utils.findRequiredViewAsType(source, R.id.fab_return_to_up_page, "field 'fabReturnToUpPage'", FloatingActionButton.class);
    target.blockMessage = Utils.findRequiredViewAsType(source, R.id.blockMessage, "field 'blockMessage'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BaseSettingsPurchasedFragment target = this.target;
    // A second unbind throws. The target is cleared first, so the fields are nulled only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvCurMovies = null;
    target.fabReturnToUpPage = null;
    target.blockMessage = null;
  }
}
