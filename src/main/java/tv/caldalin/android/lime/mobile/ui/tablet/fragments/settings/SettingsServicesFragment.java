/*
 * Tablet services settings screen. Choosing a channel first runs AccessToContentManager's access
 * check and opens the channel only when access is granted. Choosing a movie goes through
 * OpenMetaContentManager's PIN-guarded click handling before the movie card opens. Both
 * destinations are added on top of the current screen through the tablet context caster, and each
 * ServicesUpdatedEvent triggers reloadData.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import android.os.Bundle;

import com.google.common.eventbus.Subscribe;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager;
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsServicesFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public class SettingsServicesFragment extends BaseSettingsServicesFragment {

    public static BaseFragment newInstance() {
        return new SettingsServicesFragment();
    }

    public SettingsServicesFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResIdLayout = R.layout.fragment_tablet_content_settings_services;
    }

    @Override
    public void showChannelFragment(final ChannelDomain channelDomain) {
        // The third argument is passed as null. The outcome is reported only through the callback,
        // so this method itself opens nothing.
        AccessToContentManager.getAccessToContentForChannel(mContext, channelDomain, null, new AccessToContentManager.IAccessChannelResult() {
            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel accessType) {
                // Opens the channel list at the captured channel's id; the 0L and 0 arguments are
                // fixed values.
                BaseFragment channelsFragment = ChannelsFragment.newInstance(0L, channelDomain.channel.getId(), 0);
                mContextCaster.castTablet().addFragmentOnTop(ParentChannels0Fragment.newInstance(channelsFragment));
            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel accessType) {
                // A null access state restarts the app through SplashActivity, and the return
                // stops the regular denial handling from also running.
                if (AccessToContentManager.isNullAccessType(accessType)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                    return;
                }
                // Every non-null denial state is handed to AccessToContentManager to handle.
                AccessToContentManager.onAccessDenied(mContext, accessType);
            }
        });
    }

    @Override
    public void showMovieFragment(final MetaContentDomain movieDomain) {
        OpenMetaContentManager.onItemClickWithPin(mContext, movieDomain, new OpenMetaContentManager.IItemClickCallback() {
            @Override
            public void onResult(Object result) {
                // The cast expects a MetaContentDomain, and any other type throws
                // ClassCastException. This local shadows the method parameter, so the card is
                // built from what the callback delivered.
                MetaContentDomain movieDomain = (MetaContentDomain) result;
                MetaContent mMetaContent= movieDomain.metaContent;
                // getId() is unboxed with longValue(), so a null id would throw
                // NullPointerException; the last argument is fixed at 0L.
                mContextCaster.castTablet().addFragmentOnTop(ParentMovies1Fragment.Companion.newInstance(mMetaContent.getId().longValue(), movieDomain.getProviderId(), movieDomain.isPurchased(), 0L));
            }
        });
    }

    @Subscribe
    public void onServicesReloaded(ServicesUpdatedEvent event) {
        // Guava's EventBus calls this for each ServicesUpdatedEvent posted on a bus this fragment
        // is registered with.
        reloadData();
    }
}
