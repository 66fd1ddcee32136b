/*
 * Shows the tablet grid of favourite channels and opens a tapped channel once access is granted.
 * It reuses the base favourite-channels screen and sets its own title, layout, menu and grid mode.
 * A tap reads the matching cursor row into a ChannelDomain and passes it to
 * AccessToContentManager. On success a ChannelsFragment is pushed inside ParentChannels1Fragment.
 * On refusal the app either reloads through SplashActivity or runs the denial flow, whose PIN
 * callback opens the channel and updates the profile access level.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites;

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
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels1Fragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;

public class FavoriteChannelsFragment extends BaseSettingsFavouriteChannelsFragment {

    public static BaseFragment newInstance() {
        return new FavoriteChannelsFragment();
    }

    public FavoriteChannelsFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set after super.onCreate, so they replace any values the base class assigns in
        // its own onCreate.
        mResIdTitle = R.string.fv_channels;
        mLayoutId = R.layout.fragment_tablet_content_favorites_channels;
        mResIdMenu = R.menu.menu_tablet_channels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mAdapter is used without a null check, so the base onActivityCreated must already have
        // created it.
        mAdapter.setAdapterMode(BaseSettingsFavouriteChannelsFragment.AdapterMode.TABLET_GRID);
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // Every fragment opened from this screen is wrapped in ParentChannels1Fragment before it
        // is added on top with its menu.
        mContextCaster.castTablet().addFragmentOnTopWithMenu(ParentChannels1Fragment.newInstance(fragment));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Taps that arrive before the grid or its adapter exist are ignored, so the adapter cast
        // below cannot fail on null.
        if (gvProgramms == null || gvProgramms.getAdapter() == null)
            return;

        // The cursor is moved to the tapped row so that the ChannelDomain constructor reads that
        // row.
        Cursor cursor = ((ChannelsCursorAdapter) gvProgramms.getAdapter()).getCursor();
        cursor.moveToPosition(position);
        final ChannelDomain channelDomain = new ChannelDomain(cursor);


        // position and channelDomain are final because the asynchronous callbacks capture them.
        AccessToContentManager.getAccessToContentForChannel(mContext, channelDomain, null, new AccessToContentManager.IAccessChannelResult() {
            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel curState) {
                insertFragment(ChannelsFragment.newInstance(Long.MAX_VALUE, channelDomain.channel.getId(), channelDomain.getDuration(), position));
            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel curState) {

                // When the state has a null access type, the app reloads through the splash screen
                // instead of asking for a PIN.
                if (AccessToContentManager.isNullAccessType(curState)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                    return;
                }

                AccessToContentManager.onAccessDeniedForChannel(mContext, curState, new APinListener() {
                    @Override
                    public void onOkPin() {
                        insertFragment(ChannelsFragment.newInstance(Long.MAX_VALUE, channelDomain.channel.getId(), channelDomain.getDuration(), position));
                        // The access-level update runs only after a correct PIN and uses the
                        // channel's access level id.
                        new UpdateProfileAccessLevelIdTask(mContext, channelDomain.channel.getAccessLevelId()).execute();
                    }
                });
            }
        });
    }
}
