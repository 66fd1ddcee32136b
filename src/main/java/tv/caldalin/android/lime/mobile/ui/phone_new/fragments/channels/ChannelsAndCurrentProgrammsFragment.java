/*
 * Lists channels with their current programmes, filtered by category ids from the arguments or
 * from bus events. A tap reads the channel from the grid adapter's cursor row and runs the access
 * check. A granted result and most denied results both go through the access manager's PIN flow
 * before playback opens. Playback opens wrapped in ParentChannels2Fragment on top with the menu.
 * The search menu item stacks the search screen on top, and the toolbar content description is set
 * again on every resume.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.SelectedCategoryChannelEvent;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileAccessLevelIdTask;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseChannelsAndCurrentProgrammsFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.SearchFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public class ChannelsAndCurrentProgrammsFragment extends BaseChannelsAndCurrentProgrammsFragment {

    /**
     * Content description written to the toolbar for this page.
     */
    private static final String toolbarDescription = "mTvPage";

    public static BaseFragment newInstance(final long categoryID) {
        // A single category becomes a one-element array, so both factories build the same
        // arguments.
        return newInstance(new long[]{categoryID});
    }

    public static BaseFragment newInstance(long[] categoriesID) {
        BaseFragment frag = new ChannelsAndCurrentProgrammsFragment();

        Bundle args = new Bundle();
        // The category array is stored in the arguments under "args_category_id".
        args.putLongArray("args_category_id", categoriesID);
        frag.setArguments(args);

        return frag;
    }

    public ChannelsAndCurrentProgrammsFragment() {
        super(IFrame.NO_ACTIONS);
    }

    @Override
    public void onFragmentUpdateData() {
        // Only delegates to the base class.
        super.onFragmentUpdateData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutId = R.layout.fragment_phone_channels_and_current_programms;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateToolbarContentDescription(toolbarDescription);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on resume, so the description comes back after returning from a fragment
        // stacked on top.
        updateToolbarContentDescription(toolbarDescription);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the web-form authorization manager; super is not called.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    // EVENTS FROM THE BUS

    @Subscribe
    public void onSelectedCategoryChannelEvent(SelectedCategoryChannelEvent event) {
        // The id array from the category menu is passed straight to onSelectCategories.
        long[] args = event.categoryId;
        onSelectCategories(args);
    }

    // OVERRIDEN METHODS

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Taps are ignored until the grid and its adapter exist.
        if (gvCurProgramms != null && gvCurProgramms.getAdapter() != null) {
            final TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
            // Starts a timing event for the tap before the access check runs.
            timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, timeMetricsManager.tagControlPlayerData,
                    "Время нажатия на иконку канала: ");
            // The cursor must move to the tapped position before ChannelDomain reads it, because
            // the domain object is built from the current row.
            Cursor cursor = ((ChannelsCursorAdapter) gvCurProgramms.getAdapter()).getCursor();
            cursor.moveToPosition(position);

            final ChannelDomain channel = new ChannelDomain(cursor);

            // null is passed for the programme, since a channel tap chooses no programme.
            AccessToContentManager.getAccessToContentForChannel(mContext, channel, null, new AccessToContentManager.IAccessChannelResult() {
                @Override
                public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel state) {
                    // The granted branch also calls onAccessDeniedForChannel with the granted
                    // state. Playback opens only from its PIN listener, the same as in the denied
                    // branch.
                    AccessToContentManager.onAccessDeniedForChannel(mContext, state, new APinListener() {
                        @Override
                        public void onOkPin() {
                            // The tapped position is stored in selectedPositionInFavs only when
                            // mCategoryId equals Long.MAX_VALUE.
                            if(mCategoryId == Long.MAX_VALUE)
                                selectedPositionInFavs = position;
                            // The stored sorting flag (default false) is saved before leaving this
                            // screen.
                            isDefaultSortingExistsPreviousState = PreferenceUtils.getBoolean("key_default_channels_sorting_is_missing", false);
                            // Opens with the channel id, 0L as programme id, the current category
                            // and the tapped position.
                            insertFragment(EpgPlayFragment.Companion.newInstance(channel.channel.getId(), 0L, mCategoryId, position));
                            UpdateProfileAccessLevelIdTask task = new UpdateProfileAccessLevelIdTask(mContext, channel.channel.getAccessLevelId());
                            task.execute();
                        }
                    });
                }

                @Override
                public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel state) {
                    // A null access type ends the tap with no prompt and no playback.
                    if (AccessToContentManager.isNullAccessType(state)) {
                        return;
                    } else if (state == AccessToContentManager.AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {

                        // For the MEDIANET variant, a channel blocked by date shows the
                        // not-subscribed handling instead of a PIN prompt.
                        AccessToContentManager.onChannelNotSubscribed(mContext, channel);

                        return;
                    }

                    // All other denied states go to the PIN flow, whose success path matches the
                    // granted branch.
                    AccessToContentManager.onAccessDeniedForChannel(mContext, state, new APinListener() {
                        @Override
                        public void onOkPin() {
                            if(mCategoryId == Long.MAX_VALUE)
                                selectedPositionInFavs = position;
                            isDefaultSortingExistsPreviousState = PreferenceUtils.getBoolean("key_default_channels_sorting_is_missing", false);
                            insertFragment(EpgPlayFragment.Companion.newInstance(channel.channel.getId(), 0L, mCategoryId, position));
                            UpdateProfileAccessLevelIdTask task = new UpdateProfileAccessLevelIdTask(mContext, channel.channel.getAccessLevelId());
                            task.execute();
                        }
                    });

                }
            });
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the search item does anything, but true is returned for every item.
        if (R.id.menuItemSearch == item.getItemId()) {
            mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
        }
        return true;
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // Nothing is inserted while the caster or its tablet cast is null. Otherwise the fragment
        // is wrapped in ParentChannels2Fragment and added on top with the menu.
        if (mContextCaster != null && mContextCaster.castTablet() != null) {
            mContextCaster.castTablet().addFragmentOnTopWithMenu(ParentChannels2Fragment.newInstance(fragment));
        }
    }
}
