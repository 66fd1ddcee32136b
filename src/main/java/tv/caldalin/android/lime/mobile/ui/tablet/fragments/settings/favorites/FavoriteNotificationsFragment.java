/*
 * Lists favourite notifications in the tablet content pane. It reuses the base notifications
 * fragment and changes only the layout and the adapter mode.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites;

import android.os.Bundle;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoriteNotificationsFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;

public class FavoriteNotificationsFragment extends BaseFavoriteNotificationsFragment {

    public static FavoriteNotificationsFragment newInstance() {
        return new FavoriteNotificationsFragment();
    }

    public FavoriteNotificationsFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate, so it replaces the base layout id.
        mLayoutId = R.layout.fragment_tablet_content_favorites_notifications;
    }

    @Override
    protected void initViews(int headerHeight, List<NotificationDomain> items) {
        super.initViews(headerHeight, items);
        // The adapter can be null after the base initViews, so the tablet mode is set only when it
        // exists.
        if (mAdapter != null){
            mAdapter.setCurMode(BaseRecyclerArrayAdapter.AdapterMode.TABLET);
        }
    }
}
