package tv.caldalin.android.lime.mobile.ui.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.utils.SnackbarUtils;

/**
 * Abstract class that contains base functionality of activities.
 *
 * @see ABaseToolbarActivity
 */
public abstract class ABaseActivity extends ABaseToolbarActivity implements IBaseActivity {
    /**
     * The constant KEY_COUNTER_FRAGMENT_IN_BACK_STACK.
     */
    private static final String KEY_COUNTER_FRAGMENT_IN_BACK_STACK = "counter_fragment_in_back_stack";
    /**
     * The constant NOT_INITIALISED.
     */
    private static final int NOT_INITIALISED = -1;
    /**
     * The idResXmlActivity.
     */
    protected int mIdResXmlActivity = NOT_INITIALISED;
    /**
     * The on back stack changed listener.
     */
    protected FragmentManager.OnBackStackChangedListener onBackStackChangedListener = getListener();
    /**
     * The Menu.
     */
    protected Menu mMenu;

    /**
     * On create.
     *
     * @param savedInstanceState Parameter.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must assign a layout id before calling this method; field initialisers run
        // before onCreate, so setting it in the subclass declaration is enough. Leaving it at -1
        // stops the activity here.
        if (NOT_INITIALISED == mIdResXmlActivity) {
            throw new IllegalArgumentException("You need initialise mIdResXmlActivity field in parent class.");
        }

        // The listener is registered before the layout is inflated, so back stack changes caused
        // by fragments restored from the layout already hide the keyboard. It is removed again in
        // onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

        setContentView(mIdResXmlActivity);
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The bound stops one short of the count, so the topmost back stack entry keeps its
        // visibility and every entry below it is set to GONE. With three entries, positions 0 and
        // 1 are hidden and position 2 is left alone.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount() - 1; i++) {
            showContentFragment(false, i);
        }
    }

    /**
     * On save instance state.
     *
     * @param savedInstanceState Parameter.
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        // An IllegalStateException thrown while saving state is logged and swallowed, so the
        // activity keeps running even though its state may be only partly saved.
        try {
            super.onSaveInstanceState(savedInstanceState);
        } catch (final IllegalStateException e) {
            Log.d(TAG, "onSaveInstanceState: " + e.getMessage());
        }
    }

    /**
     * On restore instance state.
     *
     * @param savedInstanceState Parameter.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On create options menu.
     *
     * @param menu Parameter.
     * @return Result of function.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On destroy.
     */
    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy so the fragment manager no longer calls
        // hideKeyboard on a dying activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        SnackbarUtils.destroyLayout();
        super.onDestroy();
    }

    /**
     * Find fragment by id fragment.
     *
     * @param id id view
     * @return the fragment
     */
    @Override
    public Fragment findFragmentById(final int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Replace frame string.
     * <p>
     * Use to replace frames
     *
     * @param idFrame  id frame
     * @param fragment frame class
     * @return the tag of new fragment
     */
    @Override
    public String replaceFrame(final int idFrame, final BaseFragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Every existing back stack entry, including the current top, is set to GONE before the
        // new fragment is placed on top. Each entry's name must resolve to a live fragment, or
        // showContentFragment fails on the null result.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            showContentFragment(false, i);
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The simple class name and the back stack position serve as both the fragment tag and the
        // back stack entry name, so each entry finds its own fragment when one class is pushed twice.
        final String tag = fragment.getClass().getSimpleName() + fragmentManager.getBackStackEntryCount();
        transaction.replace(idFrame, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
        hideKeyboard();
        return tag;
    }

    /**
     * Replace frame string.
     * <p>
     * Use to replace frames
     *
     * @param idFrame  id frame
     * @param fragment frame class
     * @param tag      the tag
     * @return the tag of new fragment
     */
    public String replaceFrame(final int idFrame, final BaseFragment fragment, final String tag) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // This does the same as the two-argument version, but the caller supplies the tag. That
        // tag becomes the back stack name that showContentFragment looks up later, so it must
        // match the fragment's tag.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            showContentFragment(false, i);
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(idFrame, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
        hideKeyboard();
        return tag;
    }

    /**
     * Add fragment string.
     * <p>
     * Use to add frames
     *
     * @param idFrame  id frame
     * @param fragment frame class
     * @return tag of new fragment
     */
    @Override
    public String addFragment(final int idFrame, final BaseFragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // add keeps the previous fragments attached rather than replacing them, so hiding their
        // views here is what keeps them from drawing beneath the new one. Unlike replaceFrame,
        // this method does not hide the keyboard.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            showContentFragment(false, i);
        }
        final String tag = fragment.getClass().getSimpleName() + fragmentManager.getBackStackEntryCount();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(idFrame, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
        return tag;
    }

    /**
     * Replace top fragment.
     *
     * @param idFrame  the id frame
     * @param fragment the fragment
     */
    public void replaceTopFragment(final int idFrame, final BaseFragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            showContentFragment(false, i);
        }
        final String tag = fragment.getClass().getSimpleName() + fragmentManager.getBackStackEntryCount();
        // The fragment to remove is the last one in getFragments(), not the top back stack entry.
        // With no fragments attached, get(-1) throws.
        final Fragment toRemove =
                fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(toRemove);
        transaction.add(idFrame, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Add fragment avoid back stack string.
     *
     * @param idFrame  the id frame
     * @param fragment the fragment
     * @return the string
     */
    public String addFragmentAvoidBackStack(final int idFrame, final BaseFragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            showContentFragment(false, i);
        }
        final String tag = fragment.getClass().getSimpleName();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // No back stack entry is recorded, so back does not undo this add, and the fragment is
        // never reached by the visibility loops that walk the back stack.
        transaction.add(idFrame, fragment, tag);
        transaction.commit();
        return tag;
    }

    /**
     * Replace inner frame.
     *
     * @param idFrame  id frame
     * @param fragment frame class
     */
    public void replaceInnerFrame(final int idFrame, final BaseFragment fragment) {
        if (null != fragment) {
            getSupportFragmentManager().beginTransaction().replace(idFrame, fragment).commit();
        }
    }

    /**
     * Replace inner frame.
     *
     * @param idFrame         id frame
     * @param fragment        frame class
     * @param fragmentManager the fragment manager
     */
    public void replaceInnerFrame(final int idFrame, final BaseFragment fragment,
                                  final FragmentManager fragmentManager) {
        if (null != fragment) {
            fragmentManager.beginTransaction().replace(idFrame, fragment).commit();
        }
    }

    /**
     * Remove inner frame.
     *
     * @param fragment frame class
     */
    public void removeInnerFrame(final BaseFragment fragment) {
        if (null != fragment) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                fragmentManager.beginTransaction().remove(fragment).commit();
            } catch (final IllegalStateException e) {
                Log.d("ABaseActivity", "removeInnerFrame" + e.getMessage());
            }
        }
    }

    /**
     * Remove inner frame.
     *
     * @param fragment        frame class
     * @param fragmentManager the fragment manager
     */
    public void removeInnerFrame(final BaseFragment fragment, final FragmentManager fragmentManager) {
        if (null != fragment) {
            try {
                fragmentManager.beginTransaction().remove(fragment).commit();
            } catch (final IllegalStateException e) {
                Log.d("ABaseActivity", "removeInnerFrame" + e.getMessage());
            }
        }
    }

    /**
     * Clear fragments.
     */
    public void clearFragments() {
        final FragmentManager fm = getSupportFragmentManager();
        // The last back stack entry is skipped, so the top fragment stays. Only the fragments are
        // removed; their back stack entries remain, and later lookups by those names return null.
        for (int i = 0; i < fm.getBackStackEntryCount() - 1; ++i) {
            final Fragment frag = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            fm.beginTransaction().remove(frag).commit();
        }
    }

    /**
     * find fragment by tag
     *
     * @param tag the tag
     */
    @Override
    public Fragment findFragmentByTag(final String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Show content fragment.
     *
     * @param isShow   Parameter.
     * @param position Parameter.
     */
    private void showContentFragment(final boolean isShow, final int position) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // A negative position is ignored, which lets onBackPressed pass count - 1 safely when the
        // back stack is empty.
        if (position >= 0) {
            final Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(position).getName());

            // A fragment whose view is not created yet or already destroyed is skipped. The
            // fragment itself must exist, because a null lookup result fails on getView.
            if (null != fragment.getView()) {
                if (isShow) {
                    fragment.getView().setVisibility(View.VISIBLE);
                } else {
                    fragment.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Get count fragments in back stack int.
     *
     * @return the int
     */
    @Override
    public int getCountFragmentsInBackStack() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * On back activity.
     */
    @Override
    public void onBackActivity() {
        super.onBackPressed();
    }

    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        // The pop runs first, so the count read afterwards reflects the new stack. The new top is
        // made visible and every entry below it stays hidden.
        super.onBackPressed();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        showContentFragment(true, fragmentManager.getBackStackEntryCount() - 1);
        for (int i = 0; i < fragmentManager.getBackStackEntryCount() - 1; i++) {
            showContentFragment(false, i);
        }
    }

    /**
     * Gets listener.
     *
     * @return Result of function.
     */
    protected FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                hideKeyboard();
            }
        };
    }

    /**
     * Gets menu.
     *
     * @return Menu
     */
    public Menu getMenu() {
        return mMenu;
    }

    /**
     * Gets act bar.
     *
     * @return Actionbar
     */
    public ActionBar getActBar() {
        return getActionBar();
    }

    /**
     * Player is running.
     *
     * @return Result of function.
     */
    public boolean playerIsRunning() {
        return false;
    }
}
