/*
 * Phone variant of the services settings screen, which opens live channels and movies from the
 * service list on top of the tablet context's fragment stack. Channels pass through an
 * asynchronous access check. On grant it opens the live player; on denial it either restarts the
 * app or hands off to the shared denial handling. Movies go through a PIN-gated click helper whose
 * callback builds the movie player from the domain object. A Guava event subscription reloads the
 * list whenever a services-updated event is posted.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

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
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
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
        // Set after super.onCreate returns, so it overrides anything the base class assigned
        // during that call.
        mResIdLayout = R.layout.fragment_phone_settings_services;
    }

    @Override
    public void showChannelFragment(final ChannelDomain channelDomain) {
        // The null fills the third parameter; channelDomain is final so both anonymous callbacks
        // can capture it.
        AccessToContentManager.getAccessToContentForChannel(mContext, channelDomain, null, new AccessToContentManager.IAccessChannelResult() {

            @Override
            public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel accessState) {
                // Opens the live player for the channel, with the three remaining numeric
                // arguments all 0.
                mContextCaster.castTablet().addFragmentOnTop(EpgPlayFragment.Companion.newInstance(channelDomain.channel.getId(), 0, 0, 0));            }

            @Override
            public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel accessState) {
                // A denial with no access type is handled by restarting through the splash screen
                // instead of showing a denial; the return keeps the generic handler below from
                // also running.
                if(AccessToContentManager.isNullAccessType(accessState)) {
                    SplashActivity.Companion.restartAppReload(mContext);
                    return;
                }
                // No PIN listener is passed here, unlike the favourite channels grid, so nothing
                // in this class opens the channel after a denial.
                AccessToContentManager.onAccessDenied(mContext, accessState);
            }

        });
    }

    @Override
    public void showMovieFragment(final MetaContentDomain metaContentDomain) {
        OpenMetaContentManager.onItemClickWithPin(mContext, metaContentDomain, new OpenMetaContentManager.IItemClickCallback() {
            @Override
            public void onResult(Object result) {
                // The callback hands back a plain Object; it must be a MetaContentDomain or this
                // cast throws ClassCastException.
                MetaContentDomain metaContentDomain2 = (MetaContentDomain) result;
                MetaContent content = metaContentDomain2.metaContent;
                mContextCaster.castTablet().addFragmentOnTop(MovieItemPlayFragment.Companion.newInstance(content.getId(), metaContentDomain2.getProviderId(), content.getName(), metaContentDomain2.getFilmUrl(), metaContentDomain2.getTrailerUrl(), metaContentDomain2.getGenresIds(), metaContentDomain2.isPurchased(), metaContentDomain2.getFilmDuration(), metaContentDomain2.getLogo(), metaContentDomain2.getKinopoiskRating(), metaContentDomain2.getImdbRating(), metaContentDomain2.getRating()));
            }
        });
    }

    @Subscribe
    public void onServicesReloaded(ServicesUpdatedEvent event) {
        reloadData();
    }

}
