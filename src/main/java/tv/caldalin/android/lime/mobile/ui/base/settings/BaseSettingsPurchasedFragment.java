/*
 * Shows the user's purchased movies in a grid and lets a tapped item open its movie or series
 * card. In onCreateView the container width is recorded, and onActivityCreated turns it into a
 * column count, builds the image fetcher and adapter, and starts PurchasedMoviesLoader. Each
 * delivery reaches initViews, which swaps the adapter list, shows the empty-message block when
 * needed and reinstalls the scroll listener that shows or hides the return-to-top button. While
 * resumed, a broadcast from MovieLoaderService restarts the loader. Subclasses decide how
 * fragments are inserted and which detail or series card is built.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import tv.beenius.mobile.balticum.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.PurchasedMoviesLoader;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public abstract class BaseSettingsPurchasedFragment extends BaseListLoaderFragment<List<MetaContentDomain>> {

    /**
     * Passed to updateToolbarContentDescription on update, activity creation and resume, so the
     * toolbar keeps the same description after each of them.
     */
    private static final String toolbarDescription = "mMoviesPage";

    @BindView(R.id.gvCurMovies)
    RecyclerView gvCurMovies;
    @BindView(R.id.fab_return_to_up_page)
    FloatingActionButton fabReturnToUpPage;
    @BindView(R.id.blockMessage)
    LinearLayout blockMessage;

    private MoviesAdapter mAdapter;
    private IconFetcher mMovieScreenFetcher;
    private Unbinder unbinder;
    /**
     * Current scale of the return-to-top button, 0 or 1. Each animation starts from it, and a
     * request for the same value is ignored.
     */
    private float lastScale;
    /**
     * Registered only between onResume and onPause. Every broadcast it receives reloads the grid
     * through restartLoader.
     */
    private BroadcastReceiver mLoaderCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartLoader();
        }
    };

    /**
     * Set once in onActivityCreated. It gives the grid span count and the scroll threshold used in
     * initAnimation.
     */
    public int movieNumColumns = 0;
    /**
     * Container width in pixels, taken in onCreateView. It is 0 if the container has not been
     * measured yet, which leads to a single column.
     */
    public int screenWidth = 0;

    public BaseSettingsPurchasedFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title id comes from the lime module's R class, while the bound view ids come from
        // the imported R.
        mResIdTitle = tv.caldalin.android.lime.mobile.R.string.title_movies;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mResIdLayout chooses the layout. ButterKnife fills the three annotated fields through
        // the generated binding class, and its Unbinder is released in onDestroyView.
        View rootView = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Recorded here because calculateNumColumns only runs later, in onActivityCreated.
        screenWidth = container.getMeasuredWidth();
        return rootView;
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        updateToolbarContentDescription(toolbarDescription);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetcher has to exist before the adapter binds any row that has a logo URL.
        initScreenParams();
        updateToolbarContentDescription(toolbarDescription);
        // The adapter starts on whatever mData holds; initViews replaces the list once the loader
        // delivers.
        mAdapter = new MoviesAdapter((List<MetaContentDomain>) mData);
        movieNumColumns = calculateNumColumns();
        gvCurMovies.setLayoutManager(new GridLayoutManager(getContext(), movieNumColumns));
        gvCurMovies.setAdapter(mAdapter);

        // A tap hides the button at once and jumps to the first item. Resetting lastScale to 0
        // makes the next pass past the threshold animate from 0 to 1.
        fabReturnToUpPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabReturnToUpPage.setScaleX(0);
                fabReturnToUpPage.setScaleY(0);
                gvCurMovies.scrollToPosition(0);
                lastScale = 0.0f;
            }
        });
        // Starts the first load; results arrive in initViews.
        restartLoader();
    }

    /**
     * A card's width is the movie image width plus the left and right grid paddings. For example,
     * a 1080 px screen with 300 + 16 + 16 = 332 px cards gives 1080 / 332 = 3 columns.
     */
    private int calculateNumColumns() {
        int cardWidth = getResources().getDimensionPixelOffset(tv.caldalin.android.lime.mobile.R.dimen.content_image_size_movie_width) +
                getResources().getDimensionPixelSize(tv.caldalin.android.lime.mobile.R.dimen.current_programm_grid_paddinng_left) +
                getResources().getDimensionPixelSize(tv.caldalin.android.lime.mobile.R.dimen.current_programm_grid_paddinng_right);
        int result = screenWidth / cardWidth;
        // A width of 0, or one narrower than a card, divides to 0, so the grid falls back to one
        // column and always gets at least one span.
        return result <= 0 ? 1 : result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbarContentDescription(toolbarDescription);
        // Redraws rows with the current list on each return to the foreground.
        mAdapter.notifyDataSetChanged();
        // Paired with the unregister in onPause, so reload broadcasts are only handled while the
        // fragment is resumed.
        mContext.registerReceiver(mLoaderCompleteReceiver, new IntentFilter(MovieLoaderService.Companion.getEVENT_MOVIE_LOADER_RECEIVER()));
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(mLoaderCompleteReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the three bound view fields, as the generated binding class does.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to the web-form authorization manager; the superclass handler is not
        // called.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    @Override
    public Loader<List<MetaContentDomain>> onCreateLoader(int id, Bundle args) {
        // A new loader is built on each restart, so every reload queries the purchased movies
        // again.
        return new PurchasedMoviesLoader(mContext);
    }

    @Override
    protected void initViews(int loaderId, List<MetaContentDomain> items) {
        super.initViews(loaderId, items);
        hideLoadingBlock();
        // The adapter keeps the delivered list itself, which may be null; getItemCount then
        // reports 0 rows.
        mAdapter.movies = items;
        mAdapter.notifyDataSetChanged();
        // The message block is shown for a null or empty result. Nothing here hides it when a
        // later load brings items.
        if (items == null || items.size() == 0) {
            showMessageBlock();
        }
        initAnimation();
    }

    /**
     * Replaces any earlier scroll listener on every data delivery. The threshold is the column
     * count times 3 and is compared with the first visible item position.
     */
    public void initAnimation() {
        // Tracking restarts from 0, so a first "hide" request does nothing and a first "show"
        // request animates from 0 to 1.
        lastScale = 0;
        // With 3 columns the threshold is 9, about three rows. A first visible position of 9 or
        // more shows the button.
        final float minPix = movieNumColumns * 3;
        // setOnScrollListener replaces the previous listener, so repeated deliveries never stack
        // listeners.
        gvCurMovies.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only when the scroll state changes, such as start, settle or idle, not
                // on every scrolled pixel.
                if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < minPix) {
                    animationHomeButton(0);
                } else {
                    animationHomeButton(1);
                }
            }
        });
    }

    /**
     * Returns early when the target equals lastScale, so repeated state changes never restart a
     * running animation. Otherwise X and Y scale together from lastScale to the target over 750
     * ms.
     */
    private void animationHomeButton(float scale) {
        if(scale == lastScale) return;
        AnimatorSet animatorHome = new AnimatorSet();
        ObjectAnimator animHomeScaleX = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleX", lastScale, scale);
        ObjectAnimator animHomeScaleY = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleY", lastScale, scale);
        lastScale = scale;
        animatorHome.playTogether(animHomeScaleX, animHomeScaleY);
        animatorHome.setDuration(750);
        animatorHome.start();
    }

    protected void restartLoader() {
        // Restarting under mCustomRandomIdLoader drops the previous loader and calls
        // onCreateLoader again, with this fragment as the callbacks.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    /**
     * Binds purchased items into grid cells. Rows are filled only when
     * CheckCatalogUtil.isUCCatalog() holds.
     */
    private class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.ViewHolder> {

        /**
         * The constructor overwrites this initial list, and initViews replaces it again on each
         * load.
         */
        private List<MetaContentDomain> movies = new ArrayList<>();
        private final RequestManager mRequestManager;

        public MoviesAdapter(List<MetaContentDomain> items) {
            // Uses one Glide request manager tied to mContext for all rows.
            mRequestManager = Glide.with(mContext);
            this.movies = items;
        }

        @Override
        public MoviesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(tv.caldalin.android.lime.mobile.R.layout.list_item_pay_movie, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Outside the UC catalog, binding leaves the row as it was inflated or last bound, and
            // no new click listener is set.
            if (CheckCatalogUtil.isUCCatalog()) {
                final MetaContentDomain metaContentD;
                metaContentD = getItem(position);
                holder.movieName.setText(metaContentD.metaContent.getName());
                // The access level name is looked up through the content resolver on every bind.
                // When the lookup finds no level, the row keeps its previous text.
                AccessLevelDictionaryDomain accessLevelDict = AccessLevelDictionaryDomain.load(getContext().getContentResolver(), metaContentD.metaContent.getAccessLevel());
                if (accessLevelDict != null && accessLevelDict.getAccessLevel() != null) {
                    String accessLevel = accessLevelDict.getAccessLevel().getName();
                    holder.accessLevel.setText(accessLevel);
                }
                String url = metaContentD.getLogo();
                // With a logo, the full URL comes from the fetcher and a placeholder is used on
                // error. Without one, the pending Glide request is cleared so a recycled cell
                // cannot receive an earlier image.
                if (url != null) {
                    mRequestManager
                            .load(mMovieScreenFetcher.fullUrl(url))
                            .error(
                                    tv.caldalin.android.lime.mobile.R.drawable.ic_placeholder_programm)
                            .into(holder.movieScreen);

                    holder.movieScreen.setBackgroundColor(ContextCompat.getColor(getContext(), tv.caldalin.android.lime.mobile.R.color.bg_placeholder_program));

                } else {
                    mRequestManager.clear(holder.movieScreen);
                    holder.movieScreen.setImageDrawable(null);
                }
                // The click uses the position captured at bind time and rechecks the catalog. The
                // item is opened only when AccessToContentManager calls onOkPin.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CheckCatalogUtil.isUCCatalog()) {
                            final MetaContentDomain metaContentD = mAdapter.getItem(position);
                            final AccessToContentManager.AccessToContentUtilsStateForMovie stateForAccess = AccessToContentManager.getAccessToContentForMetaContent(mContext, metaContentD.metaContent);
                            AccessToContentManager.onAccessDeniedForMovie(mContext, stateForAccess, new APinListener() {
                                @Override
                                public void onOkPin() {
                                    showFragment(metaContentD);
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * Starts the click timing event, then picks the target screen. Episodes, series and
         * seasons go to the series card. Other items get the subclass's info fragment in tablet
         * mode, or otherwise a MovieItemPlayFragment, both with the play flag set to true.
         */
        private void showFragment(MetaContentDomain metaContentD) {
            TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
            timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, timeMetricsManager.tagControlPlayerData,
                    "Время нажатия на иконку фильма: ");
            MetaContent content = metaContentD.metaContent;
            if (content.getType() == MetaContentType.episode ||
                    content.getType() == MetaContentType.series ||
                    content.getType() == MetaContentType.season  ) {
                showNewSerialCard(content);
            } else {
                if (BaseApp.getInstance().getAppMode().equals(EAppMode.TABLET_MODE)) {
                    BaseFragment movieFr = getMovieInfoFragment(
                            content.getId(),
                            metaContentD.getProviderId(),
                            content.getName(),
                            metaContentD.getFilmUrl(),
                            metaContentD.getTrailerUrl(),
                            metaContentD.getGenresIds(),
                            true,
                            metaContentD.getFilmDuration(),
                            metaContentD.getLogo(),
                            metaContentD.getKinopoiskRating(),
                            metaContentD.getImdbRating(),
                            metaContentD.getRating()
                    );
                    insertFragment(movieFr);
                } else {
                    // The ratings are unboxed with floatValue here. In the tablet branch they are
                    // unboxed implicitly by the float parameters.
                    insertFragment(MovieItemPlayFragment.Companion.newInstance(
                            content.getId(),
                            metaContentD.getProviderId(),
                            content.getName(),
                            metaContentD.getFilmUrl(),
                            metaContentD.getTrailerUrl(),
                            metaContentD.getGenresIds(),
                            true,
                            metaContentD.getFilmDuration(),
                            metaContentD.getLogo(),
                            metaContentD.getKinopoiskRating().floatValue(),
                            metaContentD.getImdbRating().floatValue(),
                            metaContentD.getRating().floatValue()

                    ));
                }
            }

        }

        @Override
        public int getItemCount() {
            // A null list from the loader shows as an empty grid.
            if (movies == null) return 0;
            return movies.size();
        }

        public MetaContentDomain getItem(final int position) {
            return movies.get(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public int position;
            public TextView movieName;
            public TextView accessLevel;
            public ImageView movieScreen;

            /**
             * Finds the cell's views once per holder. For the MEDIANET variant, the name and
             * access-level container are hidden, leaving only the image.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                movieName = (TextView) itemView.findViewById(tv.caldalin.android.lime.mobile.R.id.tvMovieName);
                accessLevel = (TextView) itemView.findViewById(tv.caldalin.android.lime.mobile.R.id.accessLevel);
                movieScreen = itemView.findViewById(tv.caldalin.android.lime.mobile.R.id.tvMovieScreen);
                if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                    movieName.setVisibility(View.GONE);
                    itemView.findViewById(tv.caldalin.android.lime.mobile.R.id.accessLevelContainer).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a cropping fetcher sized to the movie image dimensions.
     */
    private void initScreenParams() {
        Resources resources = getResources();
        // This local screenWidth shadows the field, so the container width used for columns is not
        // changed.
        int screenWidth = resources.getDimensionPixelSize(tv.caldalin.android.lime.mobile.R.dimen.content_image_size_movie_width);
        int screenHeight = resources.getDimensionPixelSize(tv.caldalin.android.lime.mobile.R.dimen.content_image_size_movie_height);
        mMovieScreenFetcher = IconFetcher.buildItemCrop(mContext, screenWidth, screenHeight);
    }

    /**
     * Tablet-mode detail fragment supplied by the subclass, with the same values that the phone
     * branch passes to MovieItemPlayFragment.
     */
    public abstract BaseFragment getMovieInfoFragment(long id, long providerId, String name, String filmUrl, String trailerUrl, String genresIds, Boolean isPlay, int duration, String logo, float kRating, float iRating, float rating);

    /**
     * Subclass places the chosen fragment on screen.
     */
    public abstract void insertFragment(BaseFragment fr);

    /**
     * Subclass opens the card for an episode, series or season.
     */
    protected abstract void showNewSerialCard(MetaContent metaContent);
}
