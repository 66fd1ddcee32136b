/*
 * Shows favourite movies and series on the tablet and opens a tapped item through the access and
 * PIN flow. A tap reads the cursor row into a MetaContentDomain and asks AccessToContentManager
 * synchronously for its access state. A null access type reloads the app. Any other state goes to
 * onAccessDeniedForMovie, and only its PIN callback opens the series card or the movie info
 * screen, then updates the profile access level.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileAccessLevelIdTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsFavouriteMoviesFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.MovieItemInfoFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class FavoriteMoviesFragment extends BaseSettingsFavouriteMoviesFragment {

    public static BaseFragment newInstance() {
        return new FavoriteMoviesFragment();
    }

    public FavoriteMoviesFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate, so it replaces the base layout id.
        mLayoutId = R.layout.fragment_tablet_content_favorites_movies;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The grid adapter is cast to FavoriteMovieCursorAdapter and moved to the tapped position,
        // so the domain object reads that row.
        Cursor cursor = ((FavoriteMovieCursorAdapter) gvMovies.getAdapter()).getCursor();
        cursor.moveToPosition(position);
        // getContext() supplies the content resolver the MetaContentDomain constructor needs, so
        // the fragment must be attached when a tap arrives.
        final MetaContentDomain metaContentDomain = new MetaContentDomain(getContext().getContentResolver(), cursor);

        // Unlike the channel flow this check returns a state directly, with no callback.
        AccessToContentManager.AccessToContentUtilsStateForMovie curState = AccessToContentManager.getAccessToContentForMovie(mContext, metaContentDomain);

        if (AccessToContentManager.isNullAccessType(curState)) {
            SplashActivity.Companion.restartAppReload(mContext);
            return;
        }

        // Navigation happens only inside onOkPin. If this call never invokes the listener, the tap
        // opens nothing.
        AccessToContentManager.onAccessDeniedForMovie(mContext, curState, new APinListener() {
            @Override
            public void onOkPin() {
                // Episodes, series and seasons open NewSerialFragment with -1L and false. All
                // other types open the movie info screen.
                if (metaContentDomain.metaContent.getType() == MetaContentType.episode || metaContentDomain.metaContent.getType() == MetaContentType.series || metaContentDomain.metaContent.getType() == MetaContentType.season) {
                    insertFragment(NewSerialFragment.Companion.newInstance(metaContentDomain.metaContent, -1L, false));
                } else {
                    insertFragment(getMovieInfoFragment(metaContentDomain.metaContent.getId(), metaContentDomain.getProviderId(), metaContentDomain.isPurchased()));
                }

                // The update uses the content's own access level, and only after the PIN is
                // accepted.
                new UpdateProfileAccessLevelIdTask(mContext, metaContentDomain.metaContent.getAccessLevel()).execute();
            }
        });
    }

    /**
     * Wraps MovieItemInfoFragment in the phone_new ParentMovies1Fragment. A null purchased flag is
     * treated as false, so the Boolean never unboxes to null.
     */
    private BaseFragment getMovieInfoFragment(Long id, Long providerId, Boolean purchased) {
        return ParentMovies1Fragment.newInstance(
                MovieItemInfoFragment.Companion.newInstance(
                        id,
                        providerId,
                        purchased != null ? purchased : false,
                        0,
                        null
                )
        );
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // Fragments are added as given, with no extra parent wrapper.
        mContextCaster.castTablet().addFragmentOnTopWithMenu(fragment);
    }
}
