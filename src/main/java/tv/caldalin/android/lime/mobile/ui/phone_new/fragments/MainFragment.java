/*
 * Acts as the main menu screen of the phone layout: tab and selection callbacks from the base
 * class each build a destination fragment and stack it on top through the tablet caster's
 * addFragmentOnTop. Movie and programme items may arrive as ContentWithProgress wrappers carrying
 * a saved position or as bare domain objects, and their handlers unwrap them before opening a
 * player or card. Channel and programme selections go through AccessToContentManager first and
 * open the player only on a granted result. Movies and series go through
 * OpenMetaContentManager.onItemClickWithPin and open their screen in its callback, and a
 * services-updated bus event triggers a data reload.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments;

import android.os.Bundle;

import com.google.common.eventbus.Subscribe;

import java.util.HashMap;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager;
import tv.caldalin.android.lime.mobile.model.ContentWithProgress;
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.main.BaseMainFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.ParentChannels0Fragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.ParentChannels2Fragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.ParentMovies0Fragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my.MyListFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.ParentSerials0Fragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsListFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public class MainFragment extends BaseMainFragment {

    public MainFragment() {
        super(IFrame.TABLET_MENU);
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource ids are set after super.onCreate and before the view exists, since
        // onCreateView follows onCreate in the fragment lifecycle.
        mResIdMenu = R.menu.menu_tablet_main;
        mResIdLayout = R.layout.fragment_phone_main;
    }

    @Override
    public void onResume() {
        // The host must be a MainPhoneActivityNew or the cast after this call throws; every return
        // to this screen hides the player.
        super.onResume();

        ((MainPhoneActivityNew)getActivity()).hidePlayer();
    }


    @Override
    public void showSearch() {
        // Search is stacked directly through the caster, the same way insertFragment stacks the
        // tab fragments.
        mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
    }

    @Override
    public void showTabTv() {
        // Every tab selection builds a fresh fragment and stacks it; an earlier copy of the same
        // tab is not reused here.
        insertFragment(ParentChannels0Fragment.newInstance());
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
        insertFragment(MyListFragment.newInstance());
    }

    @Override
    public void showTabSettings() {
        insertFragment(SettingsListFragment.newInstance());
    }

    @Override
    public void onSelectMovie(final Object obj) {
        // obj is either a ContentWithProgress that wraps a MetaContentDomain and carries a saved
        // position, or a bare MetaContentDomain with position 0.
        final ContentWithProgress contentWithProgress;
        long mediaPosition = 0;
        MetaContentDomain metaContentDomain;
        if (obj instanceof ContentWithProgress) {
            contentWithProgress = (ContentWithProgress) obj;
            // The stored position is scaled by 1000 here, so 125 becomes 125000, and is later
            // narrowed to int for the movie player; onSelectProgramm passes its position unscaled.
            mediaPosition = contentWithProgress.getMediaposition()*1000L;
            metaContentDomain = (MetaContentDomain)contentWithProgress.getContent();
        } else {
            metaContentDomain = (MetaContentDomain)obj;
            contentWithProgress = null;
        }
        final long finalMediaPosition = mediaPosition;
        // The destination is chosen inside the callback, using the MetaContentDomain it returns.
        OpenMetaContentManager.onItemClickWithPin(mContext, metaContentDomain, new OpenMetaContentManager.IItemClickCallback() {
            @Override
            public void onResult(Object result) {
                MetaContentDomain movie = (MetaContentDomain) result;
                MetaContent mc = movie.metaContent;
                // Episodes, series and seasons open the serial card. Passing the original wrapper
                // when there is one keeps its saved position; otherwise the card gets a position
                // of -1.
                if (mc.getType() == MetaContentType.episode || mc.getType() == MetaContentType.series || mc.getType() == MetaContentType.season){
                    showNewSerialCard(contentWithProgress != null ? obj : mc);
                }else {
                    // A missing trailer URL becomes an empty string before it reaches the movie
                    // fragment.
                    String trailerUrl = movie.getTrailerUrl() != null ? movie.getTrailerUrl() : "";
                    // The final flag tells the movie fragment whether the item came from a
                    // progress wrapper.
                    insertFragment(MovieItemPlayFragment.Companion.newInstance(mc.getId(),
                            movie.getProviderId(), mc.getName(), movie.getFilmUrl(), trailerUrl,
                            movie.getGenresIds(), movie.isPurchased(), movie.getFilmDuration(),
                            movie.getLogo(), movie.getKinopoiskRating(), movie.getImdbRating(), movie.getRating(), (int) finalMediaPosition, contentWithProgress != null));
                }
            }
        });

    }

    @Override
    public void onSelectSeries(MetaSerialContentDomain mcD) {
        // A series opens the same way as a season at index 0.
        onSelectSeason(mcD, 0);
    }

    @Override
    public void onSelectSeason(MetaSerialContentDomain metaContentD, int currentSeasonIndex) {
        OpenMetaContentManager.onItemClickWithPin(mContext, metaContentD, new OpenMetaContentManager.IItemClickCallback() {
            @Override
            public void onResult(Object result) {
                // The card is built from the MetaContent of the domain given to this method, not
                // from the callback result.
                showNewSerialCard(metaContentD.metaContent);
            }
        });
    }

    @Override
    public void onSelectChannel(final ChannelDomain chD) {
        AccessToContentManager.getAccessToContentForChannel(mContext, chD, null, new AccessToContentManager.IAccessChannelResult() {
            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel access) {
                // On the MEDIANET variant the channel list is stacked first, so the player
                // fragment sits directly above it.
                if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                    insertFragment(ParentChannels0Fragment.newInstance());
                }
                ParentChannels2Fragment fragmentWithPlayer = ParentChannels2Fragment.newInstance(EpgPlayFragment.Companion.newInstance(chD.channel.getId(), 0L, 0L, 0));
                insertFragment(fragmentWithPlayer);
            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel access) {
                // A null access type restarts the app through the splash reload path instead of
                // showing a denial message.
                if (AccessToContentManager.isNullAccessType(access)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                } else {
                    // Only MEDIANET routes date-blocked channels to the not-subscribed handler;
                    // every other denial goes to the generic handler.
                    if (access == AccessToContentManager.AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                        AccessToContentManager.onChannelNotSubscribed(mContext,chD);
                    } else {
                        AccessToContentManager.onAccessDenied(mContext, access);
                    }
                }
            }
        });
    }

    @Override
    public void onSelectProgramm(Object event) {
        // As in onSelectMovie, event is either a ContentWithProgress wrapping an EPGDomain or a
        // bare EPGDomain, but here the saved position is passed on as stored.
        ContentWithProgress contentWithProgress;
        long mediaPosition = 0;
        EPGDomain epgDomain;
        if (event instanceof ContentWithProgress) {
            contentWithProgress = (ContentWithProgress) event;
            epgDomain = (EPGDomain) contentWithProgress.getContent();
            mediaPosition = contentWithProgress.getMediaposition();
        } else {
            epgDomain = (EPGDomain) event;
            contentWithProgress = null;
        }

        final long channelId = epgDomain.epg.getChannelId();
        final long programmId = epgDomain.epg.getId();
        // Null when the programme has no recording, in which case no recorded URL reaches the
        // player.
        final String recordedProgrammUrl = epgDomain.recordedProgram != null ? epgDomain.recordedProgram.getNpvrRecord().getDvrProgramUrl() : null;
        // The channel is loaded from the content resolver by the programme's channel id, so access
        // is checked for the channel that carries the programme.
        final ChannelDomain playingChannel = ChannelDomain.load(mContext.getContentResolver(), channelId);


        final long finalMediaPosition = mediaPosition;
        AccessToContentManager.getAccessToContentForChannel(mContext, playingChannel, null, new AccessToContentManager.IAccessChannelResult() {
            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel channel) {
                // The last flag again tells the player whether the selection came from a progress
                // wrapper.
                ParentChannels2Fragment fragmentWithPlayer = ParentChannels2Fragment.newInstance(EpgPlayFragment.Companion.newInstance(channelId, programmId, recordedProgrammUrl, 0L, 0, finalMediaPosition, contentWithProgress != null));
                insertFragment(fragmentWithPlayer);
            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel channel) {
                // There is no MEDIANET date branch here: a null access type restarts the app, and
                // anything else goes to the generic denial handler.
                if (AccessToContentManager.isNullAccessType(channel)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                }else {
                    AccessToContentManager.onAccessDenied(mContext, channel);
                }
            }
        });

    }

    @Override
    public void onSelectService(ServiceDomain serviceDomain) {
        // Variants that log in through a web form show that form instead of the services settings
        // screen.
        if (EAppVariant.Companion.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT)) {
            AuthorizationWithWebFormManager.Companion.showWebForm(mContext);
        } else {
            insertFragment(SettingsServicesFragment.newInstance());
        }


    }

    @Override
    public void onSelectContinueWatchingObject(Object selectedObj) {
        // A map counts as the section header only if it holds a Boolean true under "header"; a map
        // without that key fails when unboxed. Anything else goes to selectItem.
        if (selectedObj instanceof HashMap && (boolean) ((HashMap) selectedObj).get("header")) {
            onSelectContinueWatchingFullList();
        } else {
            selectItem(selectedObj);
        }
    }

    @Override
    public void onSelectContinueWatchingFullList() {
        mContextCaster.castTablet().addFragmentOnTop(ContinueWatchingListsFragment.Companion.newInstance());
    }

    @Subscribe
    public void onServicesReloaded(ServicesUpdatedEvent event) {
        updateData();
    }

    //PRIVATE

    /**
     * Add fragment on top of the current ones
     */
    private void insertFragment(BaseFragment fragment) {
        // Every tab and selection handler in this class stacks its fragment through this method or
        // the same caster call.
        mContextCaster.castTablet().addFragmentOnTop(fragment);
    }

    private void showNewSerialCard(Object object) {
        MetaContent mc;
        ContentWithProgress contentWithProgress = null;
        // -1 is the position used when no progress wrapper is given.
        long mediaPos = -1;
        // Accepts either a ContentWithProgress wrapping a MetaContentDomain or a bare MetaContent;
        // any other type fails the cast.
        if (object instanceof ContentWithProgress) {
            contentWithProgress = (ContentWithProgress )object;
            MetaContentDomain metaContentDomain = (MetaContentDomain)contentWithProgress.getContent();
            mc = metaContentDomain.metaContent;
            mediaPos = contentWithProgress.getMediaposition();
        }else {
            mc = (MetaContent) object;
        }
        // Plain video content opens nothing here; only non-video types reach NewSerialFragment.
        if (mc.getType() == MetaContentType.video) return;
        insertFragment(NewSerialFragment.Companion.newInstance(mc, mediaPos, contentWithProgress != null));
    }
}
