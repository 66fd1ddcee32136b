/*
 * Opens every main tab on the phone and tablet layouts and checks which fragments become visible,
 * that the list holds items, and that a known backend title is on screen. Both tests go through
 * tab(), which resets the tap throttle, opens the tab or the search, runs the checks, and presses
 * back to return to the main screen before the next tab. On the phone each tab shows one fragment.
 * On the tablet it shows a parent with a list and a pane, and the items are counted in the list,
 * the second class given.
 */
package tv.caldalin.android.lime.mobile.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.views.CustomEditText;
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.ChannelsAndCurrentProgrammsFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MoviesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.SerialsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.MoviesFilterFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.MyListFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.ParentSerials0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.SerialsFilterFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.ParentSettings0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.SettingsDevicesFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.SettingsListFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.SettingsServicesFragment;

/** From the main screen each tab opens its screen with the stand-in backend's items. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private AppDriver d;

    @After
    public void stop() {
        if (d != null) d.stop();
    }

    @Test
    public void phoneTabsOpenTheirListsWithTheItems() {
        d = AppDriver.start(false);
        tab(R.id.tabBtnTv, "Northwave News", ChannelsAndCurrentProgrammsFragment.class);
        tab(R.id.tabBtnMovie, "Iron Road", MoviesFragment.class);
        tab(R.id.tabBtnSeries, "Harbour Lights", SerialsFragment.class);
        // Fully qualified names pick the phone classes that share simple names with the tablet
        // classes imported above.
        tab(R.id.tabBtnMy, "Favourite channels", tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my.MyListFragment.class);
        tab(R.id.tabBtnSettings, "Devices", tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsListFragment.class);
        // An id of 0 means search; "Night Harbour" is found by the query "Harbour".
        tab(0, "Night Harbour", tv.caldalin.android.lime.mobile.ui.phone_new.fragments.SearchFragment.class);
    }

    @Test
    public void tabletTabsOpenTheirParentWithListAndPane() {
        d = AppDriver.start(true);
        tab(R.id.tabBtnTv, "Northwave News", ParentChannels0Fragment.class, ChannelsFragment.class, EpgPlayFragment.class);
        tab(R.id.tabBtnMovie, "Iron Road", ParentMovies0Fragment.class,
                tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.MoviesFragment.class, MoviesFilterFragment.class);
        tab(R.id.tabBtnSeries, "Harbour Lights", ParentSerials0Fragment.class,
                tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.SerialsFragment.class, SerialsFilterFragment.class);
        tab(R.id.tabBtnMy, "Basic TV:", ParentMy0Fragment.class, MyListFragment.class, SettingsServicesFragment.class);
        tab(R.id.tabBtnSettings, "Living room", ParentSettings0Fragment.class, SettingsListFragment.class, SettingsDevicesFragment.class);
        tab(0, "Night Harbour", tv.caldalin.android.lime.mobile.ui.tablet.fragments.SearchFragment.class);
    }

    /** Opens the tab (0: searches the toolbar for "Harbour"), checks the screens shown and that the first has a list with
     *  items and the text, then goes back to the main screen. */
    @SafeVarargs
    private void tab(int id, String text, Class<? extends Fragment>... shown) {
        MainPageCategoryView.Companion.setLastClickTime(0); // a tap within 1.5 s of the last one is dropped
        if (id != 0) {
            d.click(id);
        } else {
            ((Toolbar) d.view(R.id.toolbarTabletMenu)).getMenu().performIdentifierAction(R.id.menuItemSearch, 0);
            // settle() after opening the search lets etSearch exist before its text is set; the
            // second settle lets the results load.
            d.settle();
            ((CustomEditText) d.view(R.id.etSearch)).setText("Harbour");
            d.settle();
        }
        for (Class<? extends Fragment> cls : shown) {
            Fragment f = d.fragment(cls);
            // Each fragment must be both found and visible; the message names the class that
            // failed.
            assertTrue(cls.getSimpleName() + "\n" + d.screen(), f != null && f.isVisible());
        }
        // With a single class, index 0 is its screen; with several, index 1 skips the parent and
        // takes the list.
        assertTrue(d.screen(), items(d.fragment(shown[shown.length == 1 ? 0 : 1]).getView()) > 0);
        assertNotNull(d.screen(), d.find(text));
        // Going back after each tab leaves the main screen ready for the next tab() call.
        d.activity().onBackPressed();
        d.settle();
    }

    /**
     * Depth-first, a RecyclerView or AbsListView with an adapter gives its adapter's count and its
     * children are not searched; any other ViewGroup sums its children, and a leaf view gives 0.
     * For example, a layout holding two lists of 3 and 4 items gives 7. A list without an adapter
     * falls through to the ViewGroup case.
     */
    private static int items(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) return ((RecyclerView) v).getAdapter().getItemCount();
        if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) return ((AbsListView) v).getAdapter().getCount();
        int n = 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += items(((ViewGroup) v).getChildAt(i));
        return n;
    }
}
