/*
 * Connects BaseSettingsMessagesFragment to its view. The constructor finds the required gvRoot
 * view by id and assigns it to the fragment, and unbind clears it again.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSettingsMessagesFragment_ViewBinding implements Unbinder {
    private BaseSettingsMessagesFragment target;

    public BaseSettingsMessagesFragment_ViewBinding(BaseSettingsMessagesFragment target, View source) {
        this.target = target;

        target.gvRoot = Utils.findRequiredViewAsType(source, R.id.gvRoot, "field 'gvRoot'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        BaseSettingsMessagesFragment target = this.target;
        // A second unbind call finds the target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvRoot = null;
    }
}
