/*
 * Builds the tablet favourites menu and shows the chosen section in the parent container's inner
 * frame. On setup it selects row 0 and shows favourite channels. Each tap marks the row as
 * selected, maps its item type to a section fragment and replaces the inner frame with it.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoritesListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

public class FavoritesListFragment extends BaseFavoritesListFragment{

    public static BaseFragment newInstance() {
        return new FavoritesListFragment();
    }

    public FavoritesListFragment() {
        // This fragment lives in the tablet menu frame, while the sections it opens use the
        // content frame.
        super(IFrame.TABLET_MENU);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.fragment_tablet_menu_list_favorites;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Row 0 is marked selected and channels are shown at once, so the content pane is filled
        // before any tap.
        setSelectedPosition(0);
        insertFragment(FavoriteChannelsFragment.newInstance());
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // Each section replaces the previous one in the inner frame rather than stacking on top of
        // it.
        mContextCaster.castTablet().replaceParentContainerInnerFrame(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setSelectedPosition(position);
        BaseFragment fragment = null;

        // PAYS opens the favourite movies screen. Item types without a case leave fragment null.
        switch (getItemByPosition(position)) {

            case PAYS:
                fragment = FavoriteMoviesFragment.newInstance();
                break;

            case CHANNELS:
                fragment = FavoriteChannelsFragment.newInstance();
                break;

            case NOTIFICATIONS:
                fragment = FavoriteNotificationsFragment.newInstance();
                break;

            case RECORDS:
                fragment = FavoriteRecordsFragment.newInstance();
                break;

            default:
                break;
        }

        // For an unmatched item the row is still marked selected, but the content already in the
        // frame stays.
        if (fragment != null) {
            insertFragment(fragment);
        }
    }
}
