/*
 * Fragment operations an activity exposes: look up a fragment by tag or container id, count the
 * back stack, replace or add a fragment in a container, and navigate back.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

public interface IBaseActivity {

    public Fragment findFragmentByTag(@NonNull String tag);


    public Fragment findFragmentById(@IdRes int idControl);


    public int getCountFragmentsInBackStack();


    public String replaceFrame(@IdRes int idControl, @NonNull final BaseFragment fragment);

    public String addFragment(int idControl, @NonNull final BaseFragment fragment);

    void onBackActivity();


}
