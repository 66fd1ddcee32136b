/*
 * Attaches the records fragment's quota status container and its text view from the inflated
 * layout to that fragment's fields. unbind clears both fields again.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseFavoriteRecordsFragment_ViewBinding implements Unbinder {
  private BaseFavoriteRecordsFragment target;

  public BaseFavoriteRecordsFragment_ViewBinding(BaseFavoriteRecordsFragment target, View source) {
    this.target = target;

    // A missing view, or one of a different type, ends in an exception here rather than in a null
    // field.
    target.quotaStatusContainer = Utils.findRequiredViewAsType(source, R.id.quotaStatusContainer, "field 'quotaStatusContainer'", LinearLayout.class);
    target.quotaStatusText = Utils.findRequiredViewAsType(source, R.id.quotaStatusText, "field 'quotaStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseFavoriteRecordsFragment target = this.target;
    // Guards against unbinding twice; target is set to null right after, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quotaStatusContainer = null;
    target.quotaStatusText = null;
  }
}
