/*
 * Drives the tablet main menu. Each tab handler and selection callback builds a child fragment and
 * pushes it on top of the tablet activity through insertFragment. Movie, series and season
 * selections go through OpenMetaContentManager.onItemClickWithPin, and its callback picks a serial
 * card or a movie card by content type. Channel and EPG selections first ask
 * AccessToContentManager for access. A grant opens the channel screen; a denial either restarts
 * the app through SplashActivity or shows a denial. Items carrying playback progress arrive
 * wrapped in ContentWithProgress, and their position and a has-progress flag are passed on.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments;

import android.os.Bundle;

import com.google.common.eventbus.Subscribe;

import java.util.HashMap;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.enums.EMyItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager;
import tv.caldalin.android.lime.mobile.model.ContentWithProgress;
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.main.BaseMainFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.ParentSerials0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.ParentSettings0Fragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Фрагмент основных вкладок меню планшета
 */
public class MainFragment extends BaseMainFragment {

    public MainFragment() {
        // Tags this fragment with IFrame.TABLET_MENU for the base class.
        super(IFrame.TABLET_MENU);
    }

    public static BaseFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both resource ids are assigned only after super.onCreate has returned.
        mResIdMenu = R.menu.menu_tablet_main;
        mResIdLayout = R.layout.fragment_tablet_main;
    }

    @Override
    public void onResume() {
        // Hides the activity's player every time the menu comes back to the foreground. The cast
        // requires the host to be a MainTabletActivity.
        super.onResume();
        ((MainTabletActivity) getActivity()).hidePlayer();
    }

    @Override
    public void showSearch() {
        mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
    }

    @Override
    public void showTabTv() {
        // The TV tab opens a ChannelsFragment limited to the category ids currently held by the
        // content filters manager, wrapped in ParentChannels0Fragment.
        insertFragment(
                ParentChannels0Fragment.newInstance(
                        ChannelsFragment.newInstanceCategory(
                                BaseApp.getInstance().getContentFiltersManager().getChannelsCategoryIds())));
    }

    @Override
    public void showTabMovies() {
        insertFragment(ParentMovies0Fragment.newInstance());
    }

    @Override
    public void showTabSeries() {
        insertFragment(ParentSerials0Fragment.newInstance());
    }

    @Override
    public void showTabMy() {
        insertFragment(ParentMy0Fragment.newInstance());
    }

    @Override
    public void showTabSettings() {
        insertFragment(ParentSettings0Fragment.newInstance());
    }

    /**
     * Accepts either a ContentWithProgress wrapping a MetaContentDomain or a bare
     * MetaContentDomain; any other object fails at the cast.
     */
    @Override
    public void onSelectMovie(final Object obj) {
        ContentWithProgress contentWithProgress = null;
        MetaContentDomain metaContentD;
        long mediaposition = 0;
        if (obj instanceof ContentWithProgress) {
            contentWithProgress = (ContentWithProgress) obj;
            // For example, a stored position of 90 becomes 90000 on the next line.
            metaContentD = (MetaContentDomain) contentWithProgress.getContent();
            //*1000 - playerFragment ест в мссек а с сервера приходит в секундах
            mediaposition = contentWithProgress.getMediaposition() * 1000L;
        } else {
            metaContentD = (MetaContentDomain) obj;
        }

        // The anonymous callback below can only capture effectively final locals, hence these
        // copies.
        final ContentWithProgress finalContentWithProgress = contentWithProgress;
        final long finalMediaposition = mediaposition;

        // Only the UC catalog opens anything; for other catalogs the method returns without
        // navigating.
        if (CheckCatalogUtil.isUCCatalog()) {
            final MetaContentDomain metaContentD1 = metaContentD;
            OpenMetaContentManager.onItemClickWithPin(mContext, metaContentD, new OpenMetaContentManager.IItemClickCallback() {
                @Override
                public void onResult(Object item) {
                    MetaContentDomain metaContentD = (MetaContentDomain) item;
                    MetaContent metaContent = metaContentD.metaContent;

                    // Episode, series and season types go to the serial card. Every other type
                    // opens ParentMovies1Fragment with the position in milliseconds and a flag
                    // telling whether progress was present.
                    if (metaContent.getType() == MetaContentType.episode || metaContent.getType() == MetaContentType.series || metaContent.getType() == MetaContentType.season) {
                        // Passes the original obj when it carries progress, so a ContentWithProgress
                        // keeps its position in the serial card.
                        showNewSerialCard(finalContentWithProgress != null ? obj : metaContent);
                    } else
                        insertFragment(ParentMovies1Fragment.Companion.newInstance(
                                metaContent.getId(), metaContentD1.getProviderId(), true, finalMediaposition, finalContentWithProgress != null));
                }
            });
        }
    }

    @Override
    public void onSelectSeries(final MetaSerialContentDomain msD) {
        // Outside the UC catalog the serial card opens directly, without the PIN step.
        if (!CheckCatalogUtil.isUCCatalog()) {
            showNewSerialCard(msD.metaContent);
        } else {
            OpenMetaContentManager.onItemClickWithPin(mContext, msD, new OpenMetaContentManager.IItemClickCallback() {
                @Override
                public void onResult(Object item) {
                    MetaSerialContentDomain metaSerialContend = (MetaSerialContentDomain) item;
                    MetaContent metaContent = metaSerialContend.metaContent;
                    showNewSerialCard(metaContent);
                }
            });
        }
    }

    /**
     * Нажатие на карточеку для перехода в раздел сезона
     *
     * @param metaSerialContentDomain
     * @param numberSeason
     */
    @Override
    public void onSelectSeason(MetaSerialContentDomain metaSerialContentDomain, int numberSeason) {
        // Always goes through the PIN step and opens the serial card for the series content. The
        // season number does not take part in the navigation.
        OpenMetaContentManager.onItemClickWithPin(mContext, metaSerialContentDomain, new OpenMetaContentManager.IItemClickCallback() {
            @Override
            public void onResult(Object item) {
                MetaSerialContentDomain metaSerialContend = (MetaSerialContentDomain) item;
                MetaContent metaContent = metaSerialContend.metaContent;
                showNewSerialCard(metaContent);

            }
        });
    }

    /**
     * Вызывается при нажатии на канал
     *
     * @param channelDomain
     */
    @Override
    public void onSelectChannel(final ChannelDomain channelDomain) {
        // No programme is passed to the access check. On a grant, the channel screen opens tuned
        // to this channel's id, with the other positions at 0.
        AccessToContentManager.getAccessToContentForChannel(mContext, channelDomain, null, new AccessToContentManager.IAccessChannelResult() {
            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel state) {
                insertFragment(
                        ParentChannels0Fragment.newInstance(
                                ChannelsFragment.newInstance(0, channelDomain.channel.getId(), 0)));
            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel state) {
                if (AccessToContentManager.isNullAccessType(state)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                } else {
                    // A channel blocked by date in the MEDIANET variant takes the subscription
                    // path. Every other non-null denial shows the generic access-denied handling.
                    if (state == AccessToContentManager.AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                        AccessToContentManager.onChannelNotSubscribed(mContext, channelDomain);
                    } else {
                        AccessToContentManager.onAccessDenied(mContext, state);
                    }
                }
            }
        });
    }

    /**
     * Вызывается при нажатии на программу списка расписания EPG
     *
     * @param object
     */
    @Override
    public void onSelectProgramm(Object object) {
        // Mirrors onSelectMovie for EPG programmes: the object is either a ContentWithProgress
        // wrapping an EPGDomain or a bare EPGDomain. Here the position is forwarded exactly as
        // stored.
        EPGDomain epgD;
        long mediaposition = 0;
        ContentWithProgress contentWithProgress = null;
        if (object instanceof ContentWithProgress) {
            contentWithProgress = (ContentWithProgress) object;
            epgD = (EPGDomain) contentWithProgress.getContent();
            mediaposition = contentWithProgress.getMediaposition();
        } else epgD = (EPGDomain) object;

        final long channelId = epgD.epg.getChannelId();
        final long programmId = epgD.epg.getId();
        final long finalMediaposition = mediaposition;
        String postFixUrlPart = null;
        // Only a recorded programme supplies the DVR URL part; for a live or catch-up programme
        // the URL stays null.
        if (epgD.recordedProgram != null)
            postFixUrlPart = epgD.recordedProgram.getNpvrRecord().getDvrProgramUrl();

        final String recordedProgrammUrl = postFixUrlPart;

        // Loads the channel synchronously from the content resolver by the programme's channel id
        // before the access check.
        ChannelDomain channelD = ChannelDomain.load(mContext.getContentResolver(), channelId);
        final ContentWithProgress finalContentWithProgress = contentWithProgress;
        AccessToContentManager.getAccessToContentForChannel(mContext, channelD, null, new AccessToContentManager.IAccessChannelResult() {
            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel state) {
                // On a grant, the channel screen opens at this programme, with the recorded URL,
                // the position and the has-progress flag.
                insertFragment(ParentChannels0Fragment.newInstance(
                        ChannelsFragment.newInstance(
                                0,
                                channelId,
                                0,
                                programmId,
                                recordedProgrammUrl,
                                finalMediaposition,
                                finalContentWithProgress != null)));
            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel state) {
                if (AccessToContentManager.isNullAccessType(state)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                } else {
                    AccessToContentManager.onAccessDenied(mContext, state);
                }
            }
        });
    }

    @Override
    public void onSelectService(ServiceDomain serviceDomain) {
        // Every service selection opens the My tab at its SERVICES item; the chosen service itself
        // is not forwarded.
        insertFragment(ParentMy0Fragment.newInstance(EMyItem.SERVICES));
    }

    @Override
    public void onSelectContinueWatchingObject(Object object) {
        Boolean showAll = false;
        // A HashMap carrying Boolean true under "header" means the "show all" header was tapped
        // and opens the full continue-watching list. A map must carry that key, because a null
        // value cannot be unboxed in the check below. Any other object goes to selectItem.
        if (object instanceof HashMap) {
            HashMap<String, Object> nextFragmentState = (HashMap<String, Object>) object;

            showAll = (Boolean) nextFragmentState.get("header");
        }

        if (showAll) {
            onSelectContinueWatchingFullList();
        } else selectItem(object);
    }

    @Override
    public void onSelectContinueWatchingFullList() {
        mContextCaster.castTablet().addFragmentOnTop(ContinueWatchingListsFragment.Companion.newInstance());
    }

    /**
     * Guava EventBus handler: when services are updated, the fragment reloads its data through
     * updateData while it is registered on a bus.
     */
    @Subscribe
    public void onServicesReloaded(ServicesUpdatedEvent event) {
        updateData();
    }


    /**
     * All navigation from this fragment stacks the new screen on top of the tablet activity's
     * fragments.
     */
    private void insertFragment(BaseFragment bf) {
        mContextCaster.castTablet().addFragmentOnTop(bf);
    }

    /**
     * Accepts a ContentWithProgress wrapping a MetaContentDomain or a bare MetaContent. It
     * forwards the stored position and whether progress was present.
     */
    private void showNewSerialCard(Object object) {
        MetaContent metaContent;
        ContentWithProgress contentWithProgress;
        long mediaPosition = 0;

        if (object instanceof ContentWithProgress) {
            contentWithProgress = (ContentWithProgress) object;
            MetaContentDomain mcD = (MetaContentDomain) contentWithProgress.getContent();
            metaContent = mcD.metaContent;
            mediaPosition = contentWithProgress.getMediaposition();
        } else {
            contentWithProgress = null;
            metaContent = (MetaContent) object;
        }

        // Plain video content never gets a serial card; the call returns without navigating.
        if (metaContent.getType() == MetaContentType.video) {
            return;
        }
        insertFragment(NewSerialFragment.Companion.newInstance(metaContent, mediaPosition, contentWithProgress != null));
    }
}
