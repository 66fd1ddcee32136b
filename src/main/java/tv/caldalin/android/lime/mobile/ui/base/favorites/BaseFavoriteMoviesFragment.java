/*
 * Shows a grid of movies delivered by a PurchasedMoviesCursorLoader. A subclass supplies the
 * layout through mLayoutId, the tap handling, and the movie-info and fragment-insertion hooks.
 * This class binds the grid, builds the poster fetcher, attaches a cursor adapter and starts the
 * loader once the activity exists. Each load result passes through initViews, which updates the
 * base state and swaps the cursor into the adapter. The adapter then renders one name and one
 * cropped poster per row.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import tv.beenius.mobile.balticum.R;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.provider.MovieJoinGenreDictionaryContract;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.cursors.PurchasedMoviesCursorLoader;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseCursorAdapter;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;

public abstract class BaseFavoriteMoviesFragment extends BaseListLoaderFragment<Cursor>
        implements AdapterView.OnItemClickListener {
    /**
     * Bound from the inflated layout in onCreateView and cleared by unbind in onDestroyView, so it
     * is only usable between those two calls.
     */
    @BindView(R.id.gvCurMovies)
    protected GridView gvCurMovies;
    private Unbinder unbinder;
    /**
     * Layout resource that onCreateView inflates; a subclass has to assign it before the view is
     * created.
     */
    protected int mLayoutId;
    protected MoviesCursorAdapter mAdapter;
    /**
     * Built in initScreenParams and read in bindView to turn each movie logo into a full image URL
     * at poster size.
     */
    private IconFetcher mMovieScreenFetcher;

    public BaseFavoriteMoviesFragment(IFrame prevFrame) {
        super(prevFrame);
    }

    public abstract BaseFragment getMovieInfoFragment(long movieId, long movieProgrammId, String movieName,
                                                      String movieLogo, String movieGenre, String movieDate,
                                                      Boolean purchased, int progress, String productId);

    public abstract void insertFragment(BaseFragment newFragment);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = tv.caldalin.android.lime.mobile.R.string.fv_pays;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(mLayoutId, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the adapter is created and the loader started, because bindView uses the
        // fetcher it builds for every row.
        initScreenParams();

        // The adapter starts with the base class's mData cursor, and later results replace it
        // through swapCursor in initViews. Taps on the grid go to this fragment's onItemClick,
        // which a subclass provides.
        mAdapter = new MoviesCursorAdapter(mContext, mData, true);
        gvCurMovies.setAdapter(mAdapter);
        gvCurMovies.setOnItemClickListener(this);

        // restartLoader drops any earlier loader under mCustomRandomIdLoader and queries again, so
        // the grid reloads each time the activity is created instead of reusing an older cursor.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding; gvCurMovies is null afterwards.
        unbinder.unbind();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every load uses the same kind of loader built from the
        // fragment's context.
        return new PurchasedMoviesCursorLoader(mContext);
    }

    @Override
    protected void initViews(int id, Cursor data) {
        // Loader results can arrive after the fragment is detached; they are dropped then, because
        // its views and resources are gone.
        if (!isAdded()) {
            return;
        }

        // A null cursor leaves both the base state and the adapter untouched.
        if (data != null) {
            // An empty cursor is reported to the base class as null, so a result with 0 rows
            // counts as no data there. The adapter still receives the real, empty cursor below.
            Cursor newCursor = data.getCount() > 0 ? data : null;
            super.initViews(id, newCursor); // use cursor to change state

            // Registers the cursor for change notifications under the movie-genre contract URI, so
            // a change written there reaches the cursor's observers and the adapter created with
            // autoRequery.
            data.setNotificationUri(mContext.getContentResolver(), MovieJoinGenreDictionaryContract.buildByUri());
            mAdapter.swapCursor(data);
        }
    }

    private void initScreenParams() {
        Resources res = getResources();

        // Both sizes come from dimension resources converted to pixels, so the crop follows the
        // screen density.
        int movieWidth = res.getDimensionPixelSize(tv.caldalin.android.lime.mobile.R.dimen.content_image_size_movie_width);
        int movieHeight = res.getDimensionPixelSize(tv.caldalin.android.lime.mobile.R.dimen.content_image_size_movie_height);

        mMovieScreenFetcher = IconFetcher.buildItemCrop(mContext, movieWidth, movieHeight);
    }

    protected class MoviesCursorAdapter extends BaseCursorAdapter {
        private final RequestManager mRequestManager;

        public MoviesCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);

            // One Glide request manager is created per adapter and reused for every row.
            mRequestManager = Glide.with(mContext);
        }

        public class ViewHolder {
            public TextView movieName;
            public ImageView movieScreen;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View rowView;

            ViewHolder vh = new ViewHolder();

            rowView = mInflater.inflate(tv.caldalin.android.lime.mobile.R.layout.list_item_movie, parent, false);

            vh.movieName = (TextView) rowView.findViewById(tv.caldalin.android.lime.mobile.R.id.tvMovieName);
            vh.movieScreen = (ImageView) rowView.findViewById(tv.caldalin.android.lime.mobile.R.id.tvMovieScreen);

            // The holder is stored on the row so bindView can reuse the looked-up views instead of
            // searching again.
            rowView.setTag(vh);

            return rowView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder vh = (ViewHolder) view.getTag();

            // Reads the movie at the cursor's current position, which the adapter has already
            // moved to the row being bound.
            MovieDomain movieDomain = new MovieDomain(cursor);

            vh.movieName.setText(movieDomain.movie.getName());

            // If the load fails, a placeholder drawable is shown; DiskCacheStrategy.ALL keeps both
            // the downloaded and the resized image on disk. Glide replaces any earlier request on
            // the same view, so a recycled row does not keep its old poster.
            mRequestManager
                    .load(mMovieScreenFetcher.fullUrl(movieDomain.movie.getLogo()))
                    .error(tv.caldalin.android.lime.mobile.R.drawable.ic_placeholder_programm)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(vh.movieScreen);

            // The placeholder color sits behind the image and shows wherever the poster does not
            // cover the view.
            vh.movieScreen.setBackgroundColor(
                    ContextCompat.getColor(BaseFavoriteMoviesFragment.this.getContext(),
                            tv.caldalin.android.lime.mobile.R.color.bg_placeholder_program));
        }
    }
}
