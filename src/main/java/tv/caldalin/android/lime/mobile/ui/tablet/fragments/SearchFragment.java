/*
 * Runs the tablet search screen. It shows the activity's search container while it is alive and
 * hides it when its view is destroyed or a result is opened. A programme result is opened only
 * after a channel access check. On a grant, or after a correct PIN following a denial, it opens
 * the channel screen at that programme; the PIN path also starts UpdateProfileAccessLevelIdTask
 * with the channel's access level. Movie results open only in the UC catalog: a video opens a
 * movie card, a series opens a serial card, and any other type is logged.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments;

import android.os.Bundle;
import android.util.Log;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileAccessLevelIdTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.BaseSearchFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class SearchFragment extends BaseSearchFragment {
    /**
     * Log tag used when an unsupported content type is clicked.
     */
    private final String TAG = "SearchFragment";

    public SearchFragment() {
        super(IFrame.TABLET_SEARCH);
    }

    public static BaseFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These swap in the tablet search layout and the tablet row layout used for programme
        // results.
        mResIdLayout = R.layout.fragment_search_tablet;
        mResIdLayoutItemEpg = R.layout.list_item_search_epg_tablet;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The search container is shown once the activity exists and again after every data
        // update, so it stays visible while results refresh.
        mContextCaster.castTablet().showSearchContainer();
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        mContextCaster.castTablet().showSearchContainer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainTabletActivity) getActivity()).hidePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the container together with the fragment's view so that it does not remain over
        // the next screen.
        mContextCaster.castTablet().hideSearchContainer();
    }

    @Override
    public EToolbarElement getToolbar() {
        return EToolbarElement.MENU_TOOLBAR;
    }

    /**
     * Every result opened from search is stacked on top, and the search container is hidden right
     * after.
     */
    @Override
    public void insertFragment(BaseFragment bf) {
        mContextCaster.castTablet().addFragmentOnTop(bf);
        mContextCaster.castTablet().hideSearchContainer();
    }

    @Override
    public ItemClickListener<EPGDomain> getOnItemClickListenerEpg() {
        return new ItemClickListener<EPGDomain>() {
            @Override
            public void onItemClicked(final EPGDomain item) {
                // Returns when the programme data is missing or the channel is not in the local
                // store.
                if (item.epg == null)
                    return;
                final ChannelDomain channelD = ChannelDomain.load(mContext.getContentResolver(), item.epg.getChannelId());
                if (channelD == null)
                    return;
                // The clicked programme itself is passed to the access check, together with the
                // loaded channel.
                AccessToContentManager.getAccessToContentForChannel(mContext, channelD, item, new AccessToContentManager.IAccessChannelResult() {
                    @Override
                    public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel state) {
                        // On a grant, the channel screen opens at the programme's channel and
                        // programme id inside ParentChannels1Fragment.
                        insertFragment(
                                ParentChannels1Fragment.newInstance(
                                        ChannelsFragment.newInstance(
                                                0,
                                                item.epg.getChannelId(),
                                                0,
                                                item.epg.getId())));
                    }

                    @Override
                    public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel state) {
                        if (AccessToContentManager.isNullAccessType(state)) {
                            SplashActivity.Companion.restartAppReload(mContext);
                        } else {
                            // For a non-null denial, a PIN dialog is shown. A correct PIN opens
                            // the same screen as a grant and runs a task that updates the
                            // profile's access level to this channel's access level id.
                            AccessToContentManager.onAccessDeniedForChannel(mContext, state, new APinListener() {
                                @Override
                                public void onOkPin() {
                                    insertFragment(
                                            ParentChannels1Fragment.newInstance(
                                                    ChannelsFragment.newInstance(
                                                            0,
                                                            item.epg.getChannelId(),
                                                            0,
                                                            item.epg.getId())));
                                    new UpdateProfileAccessLevelIdTask(mContext, channelD.channel.getAccessLevelId()).execute();
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    @Override
    public ItemClickListener<MetaContentDomain> getOnItemClickListenerMovie() {
        return new ItemClickListener<MetaContentDomain>() {
            @Override
            public void onItemClicked(MetaContentDomain item) {
                // Outside the UC catalog, a movie result click does nothing.
                if (CheckCatalogUtil.isUCCatalog()) {
                    MetaContentDomain metaContentD = item;
                    MetaContent metaContent = metaContentD.metaContent;
                    MetaContentType type = metaContent.getType();
                    switch (type) {
                        case video:
                            // A video opens its movie card with its purchase state and a start
                            // position of 0.
                            insertFragment(ParentMovies1Fragment.Companion.newInstance(
                                    metaContent.getId(),
                                    metaContentD.getProviderId(),
                                    metaContentD.isPurchased(),
                                    0l
                            ));
                            break;
                        // Only the series type reaches the serial card; seasons, episodes and
                        // other types fall through to the error log.
                        case series:
                            showNewSerialCard(metaContent);
                            break;
                        default:
                            Log.e(TAG, "Unsupported type: " + type);
                    }
                }
            }
        };
    }

    /**
     * Guards against video content; here it is reached only with a series.
     */
    private void showNewSerialCard(MetaContent metaContent) {
        if (metaContent.getType() == MetaContentType.video) {
            return;
        }
        insertFragment(NewSerialFragment.Companion.newInstance(metaContent));
    }


}
