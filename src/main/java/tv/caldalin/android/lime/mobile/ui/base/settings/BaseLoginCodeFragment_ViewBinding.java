/*
 * Connects a BaseLoginCodeFragment to its view tree. The constructor looks up the four required
 * views, assigns them to the fragment's fields, and wires the login button to onClickLogin through
 * a debouncing listener. unbind reverses this by clearing the fields and the listener, and it may
 * be called only once.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.views.CustomEditText;

public class BaseLoginCodeFragment_ViewBinding implements Unbinder {
    private BaseLoginCodeFragment target;

    private View btnLoginView;

    public BaseLoginCodeFragment_ViewBinding(final BaseLoginCodeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with a message naming the field when the id is missing or
        // has the wrong type, so a layout without these views cannot be bound.
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
        target.etPromo = Utils.findRequiredViewAsType(source, R.id.etPromo, "field 'etPromo'", CustomEditText.class);
        target.blockLoading = Utils.findRequiredViewAsType(source, R.id.blockLoading, "field 'blockLoading'", LinearLayout.class);
        target.blockLogin = Utils.findRequiredViewAsType(source, R.id.blockLogin, "field 'blockLogin'", ScrollView.class);
        btnLoginView = Utils.findRequiredView(source, R.id.btnLogin, "method 'onClickLogin'");
        // DebouncingOnClickListener collapses taps that arrive in quick succession before calling
        // onClickLogin.
        btnLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogin(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied and the field cleared first, so a second call throws instead of
        // clearing twice.
        BaseLoginCodeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvInfo = null;
        target.etPromo = null;
        target.blockLoading = null;
        target.blockLogin = null;
        // Removing the listener drops the button's reference to the fragment, held through the
        // anonymous class.
        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
    }
}
