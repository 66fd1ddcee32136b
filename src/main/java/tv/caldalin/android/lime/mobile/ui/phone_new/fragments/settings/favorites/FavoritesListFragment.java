/*
 * Phone variant of the favourites menu, which sits in the tablet menu frame rather than the
 * content frame. Building the views selects the first entry and opens favourite channels. Tapping
 * an entry marks it selected and pushes the matching favourites screen onto the tablet context's
 * stack.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoritesListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

public class FavoritesListFragment extends BaseFavoritesListFragment {

    public static BaseFragment newInstance() {
        return new FavoritesListFragment();
    }

    public FavoritesListFragment() {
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

        // Position 0 is marked selected so the highlight matches the channels screen opened just
        // below.
        setSelectedPosition(0);

        insertFragment(FavoriteChannelsFragment.newInstance());
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().addFragmentOnTop(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The selection is updated before the switch, so it changes even when no screen opens.
        setSelectedPosition(i);

        BaseFragment f = null;

        // Channels, paid content, records and notifications each map to their own screen; any
        // other entry leaves f null.
        switch (getItemByPosition(i)) {
            case CHANNELS:
                f = FavoriteChannelsFragment.newInstance();
                break;
            case PAYS:
                f = FavoriteMoviesFragment.newInstance();
                break;
            case RECORDS:
                f = FavoriteRecordsFragment.newInstance();
                break;
            case NOTIFICATIONS:
                f = FavoriteNotificationsFragment.newInstance();
                break;
            default:
                f = null;
        }

        // Entries with no matching screen open nothing.
        if (f != null) {
            insertFragment(f);
        }
    }
}
