/*
 * Movie catalog content for the phone layout. Its arguments carry the selected genre ids and the
 * video content type. When a movie is chosen, it wraps a MovieItemPlayFragment, filled from the
 * movie's domain data, in a ParentMovies3Fragment. Serials get no fragment from this class.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMoviesFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class MoviesFragment extends BaseMoviesFragment {

    public MoviesFragment() {
        super(IFrame.NO_ACTIONS);
    }

    /**
     * The genre ids go straight into the base arguments; ParentMovies0Fragment passes only
     * MAIN_FILTER_ID for the first screen.
     */
    public static BaseFragment newInstance(long[] selectedGenreIds) {
        BaseFragment f = new MoviesFragment();
        f.setArguments(BaseMoviesFragment.Companion.initArgs(selectedGenreIds, MetaContentType.video.toString()));
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.fragment_tablet_content_movies;
    }

    @Override
    public BaseFragment getMovieFragment(MetaContentDomain metaContent) {
        final MetaContent mContent = metaContent.metaContent;
        // A null trailer URL or logo becomes an empty string, and a missing Kinopoisk, IMDb or
        // overall rating becomes 0, so the play fragment gets a value for each of them.
        BaseFragment movieItemPlayFragment = MovieItemPlayFragment.Companion.newInstance(
                mContent.getId(),
                metaContent.getProviderId(),
                mContent.getName(),
                metaContent.getFilmUrl(),
                metaContent.getTrailerUrl() != null ? metaContent.getTrailerUrl() : "",
                metaContent.getGenresIds(),
                metaContent.isPurchased(),
                metaContent.getFilmDuration(),
                metaContent.getLogo() != null ? metaContent.getLogo() : "",
                metaContent.getKinopoiskRating() != null ? metaContent.getKinopoiskRating().floatValue() : 0,
                metaContent.getImdbRating() != null ? metaContent.getImdbRating().floatValue() : 0,
                metaContent.getRating() != null ? metaContent.getRating().floatValue() : 0
        );

        // The play fragment goes in as the content of the phone parent, not as a menu.
        return ParentMovies3Fragment.newInstance(movieItemPlayFragment);
    }

    @Override
    public BaseFragment getSerialFragment(MetaContentDomain metaContentDomain) {
        return null;
    }
}
