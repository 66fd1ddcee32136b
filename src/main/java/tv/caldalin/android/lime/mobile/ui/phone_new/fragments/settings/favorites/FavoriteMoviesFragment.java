/*
 * Phone variant of the favourite movies grid. A tap builds the content object from the tapped
 * cursor row and gets its access state, restarting the app when that state has no access type.
 * Otherwise the state goes to the movie access handler along with a PIN listener. Once the PIN is
 * accepted, the listener opens either the serial card or the movie player and then updates the
 * profile access level. Child screens go onto the tablet context's stack.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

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
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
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
        mLayoutId = R.layout.fragment_phone_favorites_movies;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Unlike the channels grid there is no null check here, so gvMovies and its adapter must
        // already exist when a tap arrives.
        Cursor cursor = ((FavoriteMovieCursorAdapter) gvMovies.getAdapter()).getCursor();
        cursor.moveToPosition(pos);
        // Takes the content resolver from getContext(), so the fragment must be attached when this
        // runs.
        final MetaContentDomain cnt = new MetaContentDomain(getContext().getContentResolver(), cursor);

        // This check returns its state directly, while the channel checks report through a
        // callback.
        AccessToContentManager.AccessToContentUtilsStateForMovie accessState = AccessToContentManager.getAccessToContentForMovie(mContext, cnt);
        if (AccessToContentManager.isNullAccessType(accessState)) {
            SplashActivity.Companion.restartAppReload(mContext);
            return;
        }

        // Opening the content happens only inside onOkPin below; nothing is opened before the
        // listener fires.
        AccessToContentManager.onAccessDeniedForMovie(mContext, accessState, new APinListener() {

            @Override
            public void onOkPin() {
                MetaContent item = cnt.metaContent;

                if (item.getType() == MetaContentType.episode || item.getType() == MetaContentType.series || item.getType() == MetaContentType.season) {
                    // Serial types open the serial card with -1L and false as the extra arguments.
                    insertFragment(NewSerialFragment.Companion.newInstance(item, -1L, false));
                } else {
                    // A null trailer URL becomes an empty string before it reaches the player
                    // screen.
                    String trailer = "";
                    if (cnt.getTrailerUrl() != null) {
                        trailer = cnt.getTrailerUrl();
                    }

                    insertFragment(MovieItemPlayFragment.Companion.newInstance(item.getId(), cnt.getProviderId(), item.getName(),
                            cnt.getFilmUrl(), trailer, cnt.getGenresIds(), cnt.isPurchased(), cnt.getFilmDuration(), cnt.getLogo(),
                            cnt.getKinopoiskRating(), cnt.getImdbRating(), cnt.getRating(), 0, false));
                }

                // Runs after the screen has been opened, using the content's own access level.
                new UpdateProfileAccessLevelIdTask(mContext, cnt.metaContent.getAccessLevel()).execute();
            }
        });
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().addFragmentOnTop(fragment);
    }

}
