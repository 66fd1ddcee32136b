/*
 * Connects BaseSettingsProfileFragment to its inflated layout. The constructor finds each required
 * view in source, stores it in the fragment's fields, and attaches debounced click listeners that
 * call the fragment's handlers. unbind reverses this exactly once, dropping both the fragment's
 * view references and the listeners.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSettingsProfileFragment_ViewBinding implements Unbinder {
  private BaseSettingsProfileFragment target;

  /**
   * Views that carry listeners are kept here, so unbind can detach the listeners after the
   * fragment's fields are nulled.
   */
  private View view7f090304;

  private View view7f0900dc;

  private View view7f0900db;

  public BaseSettingsProfileFragment_ViewBinding(final BaseSettingsProfileFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method when the layout lacks this
    // id, instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.pinLayout, "field 'pinLayout' and method 'onClickPinLayout'");
    target.pinLayout = view;
    view7f090304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPinLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnProfileSettings, "field 'btnProfileSettings' and method 'onClickTabBtn'");
    target.btnProfileSettings = Utils.castView(view, R.id.btnProfileSettings, "field 'btnProfileSettings'", Button.class);
    view7f0900dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both tab buttons call onClickTabBtn with the clicked view, and the handler switches on
        // that view's id.
        target.onClickTabBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnProfileChannels, "field 'btnProfileChannels' and method 'onClickTabBtn'");
    target.btnProfileChannels = Utils.castView(view, R.id.btnProfileChannels, "field 'btnProfileChannels'", Button.class);
    view7f0900db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BaseSettingsProfileFragment target = this.target;
    // A second call throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinLayout = null;
    target.btnProfileSettings = null;
    target.btnProfileChannels = null;

    view7f090304.setOnClickListener(null);
    view7f090304 = null;
    view7f0900dc.setOnClickListener(null);
    view7f0900dc = null;
    view7f0900db.setOnClickListener(null);
    view7f0900db = null;
  }
}
