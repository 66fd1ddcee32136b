/*
 * Connects a BaseSettingsDevicesFragment to its view tree. The constructor finds the required
 * gvRoot container and wires the leave-group button to onClickBtn through a debouncing listener.
 * unbind clears both and throws if it is called a second time.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSettingsDevicesFragment_ViewBinding implements Unbinder {
    private BaseSettingsDevicesFragment target;

    private View btnSettingsGetOutFromGroupView;

    public BaseSettingsDevicesFragment_ViewBinding(final BaseSettingsDevicesFragment target, View source) {
        this.target = target;

        // Fails with a message naming the field if the layout lacks gvRoot or gvRoot is not a
        // ViewGroup.
        target.gvRoot = Utils.findRequiredViewAsType(source, R.id.gvRoot, "field 'gvRoot'", ViewGroup.class);
        btnSettingsGetOutFromGroupView = Utils.findRequiredView(source, R.id.btnSettingsGetOutFromGroup, "method 'onClickBtn'");
        // This debouncing comes on top of the fragment's own 1500 ms disable of the clicked view.
        btnSettingsGetOutFromGroupView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBtn(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BaseSettingsDevicesFragment target = this.target;
        // Clearing target before the fields marks the binding as used up, so a repeated unbind
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvRoot = null;
        // Detaching the listener releases the button's reference back to the fragment.
        btnSettingsGetOutFromGroupView.setOnClickListener(null);
        btnSettingsGetOutFromGroupView = null;
    }
}
