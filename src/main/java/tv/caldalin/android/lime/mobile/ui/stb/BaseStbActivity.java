/*
 * Base activity that places fragments in one main frame container, toggles the home and finish
 * progress overlays, and holds a key listener that subclasses set and read. The current fragment
 * is found by taking the name of the top back stack entry and looking up the fragment with that
 * tag. addFragmentInContainer uses this lookup to save focus in the outgoing fragment and hide it
 * after the new one is added. finish shows the finish overlay before the activity closes.
 */
package tv.caldalin.android.lime.mobile.ui.stb;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.listener.IKeyListener;
import tv.caldalin.android.lime.mobile.ui.base.ABaseServiceAccountAnalyzeActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;

public abstract class BaseStbActivity extends ABaseServiceAccountAnalyzeActivity {
// ------------------------------ FIELDS ------------------------------

    protected IKeyListener mOnKeyListener;
    /**
     * Cached on the first setVisibilityMainProgress call; if the layout has no such view it stays
     * null and the lookup is retried on every call.
     */
    private View mMainProgress;

// -------------------------- OTHER METHODS --------------------------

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
        if (mMainProgress == null) {
            mMainProgress = findViewById(R.id.containerHomeProgress);
        }
        if (mMainProgress != null) {
            mMainProgress.setVisibility(visibility);
        }
    }

    @Override
    public void finish() {
        // The overlay is made visible before super.finish so it is on screen while the activity
        // closes.
        setVisibilityFinishProgress(View.VISIBLE);
        super.finish();
    }

    public void replaceFrame(BaseFragment baseFragment) {
        replaceFrame(R.id.containerFrame, baseFragment);
    }

    public void addFragmentInContainer(BaseFragment baseFragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Read before addFragment so it refers to the fragment that was on top before the new one
        // is added.
        BaseFragment lastFragment = (BaseFragment) getCurrFragment(manager);
        lastFragment.saveViewCurrentFocus();
        addFragment(R.id.containerFrame, baseFragment);
        // The hide runs in its own transaction; commitAllowingStateLoss lets it commit even after
        // state has been saved, at the cost of the change being lost if the activity is restored.
        manager.beginTransaction().hide(lastFragment).commitAllowingStateLoss();
    }

    public void clearFrames(int... frameId){
        // With no ids nothing happens; ids whose container holds no fragment are skipped, and all
        // removals share one transaction, so clearFrames(a, b) with only a filled removes just
        // that one fragment.
        if(frameId.length > 0){
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment fragment;
            for (int id : frameId) {
                fragment = manager.findFragmentById(id);
                if(fragment != null){
                    transaction.remove(fragment);
                }
            }

            transaction.commitAllowingStateLoss();
        }
    }

    public void setVisibilityFinishProgress(int visibility) {
        View progressFonContainer = findViewById(R.id.containerFinishProgress);
        if (progressFonContainer != null) {
            progressFonContainer.setVisibility(visibility);
        }
    }

    private Fragment getCurrFragment(FragmentManager manager) {
        // Expects at least one back stack entry; returns null when no fragment carries the top
        // entry's name as its tag.
        FragmentManager.BackStackEntry entryBack =
                manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
        return manager.findFragmentByTag(entryBack.getName());
    }

    private void showPrevFragment(FragmentManager manager) {
        // The entry below the top exists only with two or more entries; with 3 entries this reads
        // index 1.
        if (manager.getBackStackEntryCount() - 2 >= 0) {
            FragmentManager.BackStackEntry prevEntry =
                    manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 2);
            Fragment fragment = manager.findFragmentByTag(prevEntry.getName());
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    private void showCurrFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = getCurrFragment(manager);
        manager.beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    private void hideCurrFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = getCurrFragment(manager);
        manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public void setOnKeyListener(IKeyListener onKeyListener) {
        this.mOnKeyListener = onKeyListener;
    }

    public IKeyListener getOnKeyListener() {
        return mOnKeyListener;
    }
}
