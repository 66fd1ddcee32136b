/*
 * Binds BaseSettingsProfileTab1Fragment to its layout. Each of the five fields is looked up by id
 * and cast to its declared type. The btnPinNew view, which has no field, only gets a debounced
 * listener that calls onClickBtnPinNew. unbind, allowed once, nulls the fields and removes that
 * listener.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSettingsProfileTab1Fragment_ViewBinding implements Unbinder {
  private BaseSettingsProfileTab1Fragment target;

  private View view7f090093;

  public BaseSettingsProfileTab1Fragment_ViewBinding(final BaseSettingsProfileTab1Fragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the requested
    // class, so a mismatched layout fails at bind time rather than later.
    target.etProfileName = Utils.findRequiredViewAsType(source, R.id.etProfileName, "field 'etProfileName'", TextView.class);
    target.switchPin = Utils.findRequiredViewAsType(source, R.id.switchPin, "field 'switchPin'", Switch.class);
    target.spinnerAccessLevelMax = Utils.findRequiredViewAsType(source, R.id.spinnerAccessLevelMax, "field 'spinnerAccessLevelMax'", Spinner.class);
    target.spinnerAccessLevelNow = Utils.findRequiredViewAsType(source, R.id.spinnerAccessLevelNow, "field 'spinnerAccessLevelNow'", Spinner.class);
    target.switchSaveAccessLevel = Utils.findRequiredViewAsType(source, R.id.switchSaveAccessLevel, "field 'switchSaveAccessLevel'", Switch.class);
    view = Utils.findRequiredView(source, R.id.btnPinNew, "method 'onClickBtnPinNew'");
    // Kept only so unbind can clear its listener; the fragment holds no reference to this button.
    view7f090093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnPinNew();
      }
    });
  }

  @Override
  public void unbind() {
    BaseSettingsProfileTab1Fragment target = this.target;
    // Calling unbind a second time throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etProfileName = null;
    target.switchPin = null;
    target.spinnerAccessLevelMax = null;
    target.spinnerAccessLevelNow = null;
    target.switchSaveAccessLevel = null;

    view7f090093.setOnClickListener(null);
    view7f090093 = null;
  }
}
