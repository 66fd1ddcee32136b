/*
 * Configures the shared search screen with phone layouts and opens a tapped result on top of the
 * current screen. The search container is shown when the activity is created and on every data
 * update. It is hidden when the view is destroyed or when a result is opened. A programme result
 * goes through the channel access check before playback. A catalogue result is routed by its
 * content type to a movie player or a serial card.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments;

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
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class SearchFragment extends BaseSearchFragment {
    /**
     * Tag for the log line written when a result has an unsupported content type.
     */
    private final String TAG = "SearchFragment";

    public static BaseFragment newInstance() {
        return new SearchFragment();
    }

    public SearchFragment() {
        super(IFrame.TABLET_SEARCH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three layout ids are assigned after super.onCreate, into fields declared by the base
        // search fragment.
        mResIdLayout = R.layout.fragment_search_phone;
        mResIdLayoutItemEpg = R.layout.list_item_search_epg_tablet;
        mResIdLayoutItemMovie = R.layout.list_item_search_movie;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the host's search container once the activity exists. onFragmentUpdateData shows
        // it again on each refresh.
        mContextCaster.castTablet().showSearchContainer();
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        mContextCaster.castTablet().showSearchContainer();
    }

    @Override
    public void onResume() {
        // This cast assumes the host is MainPhoneActivityNew; any other host makes the cast fail
        // on resume.
        super.onResume();

        ((MainPhoneActivityNew) getActivity()).hidePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the show calls so the container does not outlive this fragment's view.
        mContextCaster.castTablet().hideSearchContainer();
    }

    @Override
    public EToolbarElement getToolbar() {
        return EToolbarElement.MENU_TOOLBAR;
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // The result goes on top first, then the search container is hidden so it does not cover
        // the new fragment.
        mContextCaster.castTablet().addFragmentOnTop(fragment);
        mContextCaster.castTablet().hideSearchContainer();
    }

    @Override
    public ItemClickListener<EPGDomain> getOnItemClickListenerEpg() {
        return new ItemClickListener<EPGDomain>() {
            @Override
            public void onItemClicked(EPGDomain item) {
                // A final copy that the nested access callbacks can read.
                final EPGDomain epg = item;
                // item.epg is checked for null before it is read here.
                // A tap on a result without programme data does nothing.
                if (item.epg == null) return;
                // The channel is loaded by the programme's channel id. If no channel row is found,
                // the tap does nothing.
                final ChannelDomain channel = ChannelDomain.load(mContext.getContentResolver(), item.epg.getChannelId());
                if (channel != null) {
                    if (item.epg != null) {
                        AccessToContentManager.getAccessToContentForChannel(mContext, channel, item, new AccessToContentManager.IAccessChannelResult() {
                            @Override
                            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel state) {
                                // When access is granted, playback opens for this channel and
                                // programme, with 0L and 0 as the remaining two arguments.
                                insertFragment(EpgPlayFragment.Companion.newInstance(epg.epg.getChannelId(), epg.epg.getId(), 0L, 0));
                            }

                            @Override
                            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel state) {
                                // A null access type restarts the app through the splash screen
                                // and skips the PIN prompt.
                                if (AccessToContentManager.isNullAccessType(state)) {
                                    SplashActivity.Companion.restartAppReload(mContext);
                                    return;
                                }

                                // Other denials go to the access manager with a PIN listener. Only
                                // a correct PIN opens playback.
                                AccessToContentManager.onAccessDeniedForChannel(mContext, state, new APinListener() {
                                    @Override
                                    public void onOkPin() {
                                        insertFragment(EpgPlayFragment.Companion.newInstance(epg.epg.getChannelId(), epg.epg.getId(), 0L, 0));
                                        // After a correct PIN, the profile's access level is
                                        // updated to the channel's access level id in a background
                                        // task.
                                        UpdateProfileAccessLevelIdTask task = new UpdateProfileAccessLevelIdTask(mContext, channel.channel.getAccessLevelId());
                                        task.execute();
                                    }
                                });
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    public ItemClickListener<MetaContentDomain> getOnItemClickListenerMovie() {
        return new ItemClickListener<MetaContentDomain>() {

            @Override
            public void onItemClicked(MetaContentDomain metaContentDomain) {

                // Routing depends only on the wrapped MetaContent type.
                MetaContent content = metaContentDomain.metaContent;

                switch (content.getType()) {
                    // A video opens the movie player directly, with ids, URLs, genres, purchase
                    // state, duration, logo and ratings taken from the domain object.
                    case video:
                        insertFragment(MovieItemPlayFragment.Companion.newInstance(content.getId(), metaContentDomain.getProviderId(),
                                content.getName(), metaContentDomain.getFilmUrl(), metaContentDomain.getTrailerUrl(),
                                metaContentDomain.getGenresIds(), metaContentDomain.isPurchased(), metaContentDomain.getFilmDuration(),
                                metaContentDomain.getLogo(), metaContentDomain.getKinopoiskRating(), metaContentDomain.getImdbRating(),
                                metaContentDomain.getRating()));
                        break;
                    // Series, seasons and episodes all open the same serial card, built from the
                    // MetaContent.
                    case series:
                    case season:
                    case episode:
                        showNewSerialCard(metaContentDomain.metaContent);
                        break;
                    // Any other type is only logged, and nothing opens.
                    default:
                        Log.e(TAG, "Unsupported type: " + content.getType());
                }
            }
        };
    }

    private void showNewSerialCard(MetaContent metaContent) {
        // Video content returns without opening anything; the caller only passes the three serial
        // types.
        if (metaContent.getType() == MetaContentType.video) {
            return;
        }

        BaseFragment fragment = NewSerialFragment.Companion.newInstance(metaContent);
        insertFragment(fragment);
    }
}
