/*
 * Sets the fragment's rootElement and servicesContainer fields to views found by id in the
 * inflated layout, and sets them back to null on unbind. The constructor fails at once if either
 * view is missing or has the wrong type.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSettingsServicesFragment_ViewBinding implements Unbinder {
    private BaseSettingsServicesFragment target;

    public BaseSettingsServicesFragment_ViewBinding(BaseSettingsServicesFragment target, View source) {
        this.target = target;

        target.rootElement = Utils.findRequiredViewAsType(source, R.id.rootElement, "field 'rootElement'", LinearLayout.class);
        target.servicesContainer = Utils.findRequiredViewAsType(source, R.id.servicesContainer, "field 'servicesContainer'", ScrollView.class);
    }

    @Override
    public void unbind() {
        BaseSettingsServicesFragment target = this.target;
        // Calling unbind a second time throws, because target is cleared after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootElement = null;
        target.servicesContainer = null;
    }
}
