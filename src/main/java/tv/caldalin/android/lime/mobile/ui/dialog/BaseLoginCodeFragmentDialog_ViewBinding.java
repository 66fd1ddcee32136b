/*
 * Binds the dialog's views. The constructor looks up each required view by id, stores it in the
 * target's field, and fails if a view is missing or has the wrong type. The login button gets a
 * DebouncingOnClickListener that calls onClickLogin. unbind may run once: it nulls the fields and
 * detaches the button's listener, and a second call throws IllegalStateException.
 */
package tv.caldalin.android.lime.mobile.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseLoginCodeFragmentDialog_ViewBinding implements Unbinder {
  private BaseLoginCodeFragmentDialog target;

  /**
   * view7f0a0093 keeps the login button only so that unbind can clear its listener.
   */
  private View view7f0a0093;

  public BaseLoginCodeFragmentDialog_ViewBinding(final BaseLoginCodeFragmentDialog target,
      View source) {
    this.target = target;

    View view;
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.etPromo = Utils.findRequiredViewAsType(source, R.id.etPromo, "field 'etPromo'", EditText.class);
    target.blockLoading = Utils.findRequiredViewAsType(source, R.id.blockLoading, "field 'blockLoading'", LinearLayout.class);
    target.blockLogin = Utils.findRequiredViewAsType(source, R.id.blockLogin, "field 'blockLogin'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'onClickLogin'");
    view7f0a0093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogin(v);
      }
    });
  }

  @Override
  public void unbind() {
    BaseLoginCodeFragmentDialog target = this.target;
    // Clearing target next marks the binding as used, so a repeated unbind call fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInfo = null;
    target.etPromo = null;
    target.blockLoading = null;
    target.blockLogin = null;

    view7f0a0093.setOnClickListener(null);
    view7f0a0093 = null;
  }
}
