/*
 * Looks up the fragment's root container, device layout, three relative containers and three eye
 * views inside a source view, and stores them in the fragment's fields. The constructor does every
 * lookup at once. unbind then clears those fields and may run only once, because the held target
 * reference is what shows whether bindings are live.
 */
package tv.caldalin.android.lime.mobile.animation;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class AnimationFragment_ViewBinding implements Unbinder {
  private AnimationFragment target;

  /**
   * Each lookup by resource id fails at once if the view is absent, and the AsType lookups also
   * fail if the view is not a ViewGroup, so a layout missing any of these ids cannot be bound.
   */
  public AnimationFragment_ViewBinding(AnimationFragment target, View source) {
    this.target = target;

    target.rootAnimationView = Utils.findRequiredViewAsType(source, R.id.rootAnimationView, "field 'rootAnimationView'", ViewGroup.class);
    target.devicesLayout = Utils.findRequiredViewAsType(source, R.id.devicesLayout, "field 'devicesLayout'", ViewGroup.class);
    target.viewRelativeTV1 = Utils.findRequiredViewAsType(source, R.id.viewRelativeTV1, "field 'viewRelativeTV1'", ViewGroup.class);
    target.viewRelativeTV2 = Utils.findRequiredViewAsType(source, R.id.viewRelativeTV2, "field 'viewRelativeTV2'", ViewGroup.class);
    target.viewRelativeTV3 = Utils.findRequiredViewAsType(source, R.id.viewRelativeTV3, "field 'viewRelativeTV3'", ViewGroup.class);
    target.viewEyes1 = Utils.findRequiredView(source, R.id.viewEyes1, "field 'viewEyes1'");
    target.viewEyes2 = Utils.findRequiredView(source, R.id.viewEyes2, "field 'viewEyes2'");
    target.viewEyes3 = Utils.findRequiredView(source, R.id.viewEyes3, "field 'viewEyes3'");
  }

  @Override
  public void unbind() {
    AnimationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootAnimationView = null;
    target.devicesLayout = null;
    target.viewRelativeTV1 = null;
    target.viewRelativeTV2 = null;
    target.viewRelativeTV3 = null;
    target.viewEyes1 = null;
    target.viewEyes2 = null;
    target.viewEyes3 = null;
  }
}
