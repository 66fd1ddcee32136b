/*
 * Phone variant of the reminders list: it sets its layout, puts the adapter in tablet mode, and
 * reloads through the base loader when a reminders event arrives on an Otto bus.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.os.Bundle;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.ReloadRemindersEvent;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoriteNotificationsFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;

public class FavoriteNotificationsFragment extends BaseFavoriteNotificationsFragment {

    /**
     * Log tag; it is public and non-final, so other code can reassign it.
     */
    public static String TAG = "FavoriteNotificationsFragment";

    public static FavoriteNotificationsFragment newInstance() {
        return new FavoriteNotificationsFragment();
    }

    public FavoriteNotificationsFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutId = R.layout.fragment_tablet_content_favorites_notifications_phone;
    }

    @Override
    protected void initViews(int loaderId, List<NotificationDomain> notificationList) {
        super.initViews(loaderId, notificationList);
        // Applied only when the base initViews has left a non-null adapter.
        if (mAdapter != null)
            mAdapter.setCurMode(BaseRecyclerArrayAdapter.AdapterMode.TABLET);
    }

    @Subscribe
    public void onReloadRemindersEvent(ReloadRemindersEvent event) {
        Log.d(TAG, "onReloadRemindersEvent called");

        // The reload goes through the base class's timed restart rather than being done inline.
        restartLoaderByTimeout();
    }
}
