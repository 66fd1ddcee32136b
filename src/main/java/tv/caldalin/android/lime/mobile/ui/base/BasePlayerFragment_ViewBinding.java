/*
 * Butter Knife binding: the constructor writes three views found in source into the fragment's
 * fields, and unbind nulls them, once.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

/**
 * Binds BasePlayerFragment's view fields to views in the given root, and clears them again on
 * unbind.
 */
public class BasePlayerFragment_ViewBinding implements Unbinder {
  private BasePlayerFragment target;

  public BasePlayerFragment_ViewBinding(BasePlayerFragment target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException, naming the field, when the id is not in
    // source.
    target.mediaPlayer = Utils.findRequiredView(source, R.id.mediaPlayer, "field 'mediaPlayer'");
    // btnShowServices is bound to the view with id btnDialogOk and cast to Button.
    target.btnShowServices = Utils.findRequiredViewAsType(source, R.id.btnDialogOk, "field 'btnShowServices'", Button.class);
    target.availableMessage = Utils.findRequiredViewAsType(source, R.id.availableMessage, "field 'availableMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    BasePlayerFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means the fragment fields below are released only through this single
    // call.
    this.target = null;

    target.mediaPlayer = null;
    target.btnShowServices = null;
    target.availableMessage = null;
  }
}
