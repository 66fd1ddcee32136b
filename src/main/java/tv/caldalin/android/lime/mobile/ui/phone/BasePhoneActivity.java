/*
 * Gives phone activities helpers for the single container frame: replacing its content, stacking a
 * fragment over the current one and hiding it, removing fragments from given frames, and toggling
 * the main and finish progress views. The current fragment is the one tagged with the top back
 * stack entry's name. Transactions use commitAllowingStateLoss, so they go through even after
 * state has been saved.
 */
package tv.caldalin.android.lime.mobile.ui.phone;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.ABaseServiceAccountAnalyzeActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;

public abstract class BasePhoneActivity extends ABaseServiceAccountAnalyzeActivity {

    private View mMainProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setOnClickListenerForElement(EToolbarElement.BTN_BACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void setVisibilityMainProgress(int visibility) {
        // If the layout has no such view, the field stays null, the lookup is repeated on the next
        // call and the visibility change is dropped.
        if(mMainProgress == null){
            mMainProgress = findViewById(R.id.containerHomeProgress);
        }
        if(mMainProgress != null){
            mMainProgress.setVisibility(visibility);
        }
    }

    @Override
    public void finish() {
        setVisibilityFinishProgress(View.VISIBLE);
        super.finish();
    }

    public void replaceFrame(BaseFragment fragment) {
        replaceFrame(R.id.containerFrame, fragment);
    }

    public void addFragmentInContainer(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The cast requires the fragment found from the top back stack entry to be a BaseFragment.
        BaseFragment currFragment = (BaseFragment)getCurrFragment(fragmentManager);
        currFragment.saveViewCurrentFocus();

        addFragment(R.id.containerFrame, fragment);
        // The previous top is hidden rather than removed, so it stays in the manager beneath the
        // new fragment.
        fragmentManager.beginTransaction()
                .hide(currFragment)
                .commitAllowingStateLoss();
    }

    public void clearFrames(int... params) {
        // With no ids no transaction is begun; ids holding no fragment are skipped, and every
        // removal goes into one commit.
        if(params.length > 0) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            for (int frameId : params) {
                Fragment frame = fm.findFragmentById(frameId);
                if(frame != null) {
                    transaction.remove(frame);
                }
            }

            transaction.commitAllowingStateLoss();
        }
    }

    public void setVisibilityFinishProgress(int visibility) {
        View finishProgress = findViewById(R.id.containerFinishProgress);
        if (finishProgress != null) {
            finishProgress.setVisibility(visibility);
        }
    }

    private Fragment getCurrFragment(FragmentManager fragmentManager) {
        // Looks up the fragment whose tag equals the name of the last back stack entry; with an
        // empty stack the index is -1 and getBackStackEntryAt throws.
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1)
                .getName());
    }

    private void showPrevFragment(FragmentManager fragmentManager) {
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // Needs at least two entries: with 3, the entry at index 1, just below the top, is shown.
        if (backStackCount - 2 >= 0) {
            String tag = fragmentManager.getBackStackEntryAt(backStackCount - 2).getName();
            Fragment fragmentPrev = fragmentManager.findFragmentByTag(tag);

            fragmentManager.beginTransaction()
                    .show(fragmentPrev)
                    .commitAllowingStateLoss();
        }
    }

    private void showCurrFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = getCurrFragment(fragmentManager);

        fragmentManager.beginTransaction()
                .show(fragment)
                .commitAllowingStateLoss();
    }
    private void hideCurrFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = getCurrFragment(fragmentManager);

        fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss();
    }
}
