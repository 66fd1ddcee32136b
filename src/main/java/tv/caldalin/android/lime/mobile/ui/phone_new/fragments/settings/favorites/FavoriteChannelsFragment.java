/*
 * Phone variant of the favourite channels grid. It sets title, layout and menu resources, switches
 * the base adapter to a phone grid, and pushes child screens onto the tablet context's stack. A
 * tap reads the tapped channel from the grid's cursor and asks the access manager, which opens the
 * live player on grant. On denial it restarts the app when no access type is set. Otherwise it
 * starts the PIN flow, and once the PIN is accepted it opens the player and updates the access
 * level.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileAccessLevelIdTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsFavouriteChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;

public class FavoriteChannelsFragment extends BaseSettingsFavouriteChannelsFragment {

    public FavoriteChannelsFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    public static BaseFragment newInstance() {
        return new FavoriteChannelsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title, layout and menu resources are assigned after super.onCreate, so they replace
        // anything the base class set during that call.
        mResIdTitle = R.string.fv_channels;
        mLayoutId = R.layout.fragment_phone_favorites;
        mResIdMenu = R.menu.menu_tablet_channels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated, so the base setup has finished before mAdapter's
        // mode is switched to the phone grid.
        mAdapter.setAdapterMode(BaseSettingsFavouriteChannelsFragment.AdapterMode.PHONE_GRID);
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().addFragmentOnTop(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, final long l) {
        // Taps that arrive before the grid or its adapter exist are ignored instead of throwing.
        if (gvProgramms == null) {
            return;
        }

        if (gvProgramms.getAdapter() == null) {
            return;
        }

        Cursor cursor = ((ChannelsCursorAdapter) gvProgramms.getAdapter()).getCursor();
        // Moves the cursor to the tapped row first, so the ChannelDomain built next is taken from
        // that row and not from wherever the cursor last stood.
        cursor.moveToPosition(i);

        final ChannelDomain channelDomain = new ChannelDomain(cursor);
        AccessToContentManager.getAccessToContentForChannel(mContext, channelDomain, null, new AccessToContentManager.IAccessChannelResult() {

            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel accessState) {
                // Passes Long.MAX_VALUE as the third argument and the tapped position i as the
                // fourth, where the settings screens pass zeros.
                insertFragment(EpgPlayFragment.Companion.newInstance(channelDomain.channel.getId(), 0, Long.MAX_VALUE, i));
            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel accessState) {
                // With no access type the app is restarted via the splash screen and no PIN is
                // asked for.
                if(AccessToContentManager.isNullAccessType(accessState)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                    return;
                }

                AccessToContentManager.onAccessDeniedForChannel(mContext, accessState, new APinListener() {

                    @Override
                    public void onOkPin() {
                        // Opens the same player as the granted branch, then starts a background
                        // task carrying the channel's access level id.
                        insertFragment(EpgPlayFragment.Companion.newInstance(channelDomain.channel.getId(), 0, Long.MAX_VALUE, i));
                        new UpdateProfileAccessLevelIdTask(mContext, channelDomain.channel.getAccessLevelId()).execute();
                    }
                });
            }

        });

    }

}
