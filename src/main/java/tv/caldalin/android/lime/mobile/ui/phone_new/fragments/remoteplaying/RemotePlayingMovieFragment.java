/*
 * Shows a movie or episode that is playing on a remote set-top box and lets the phone act as its
 * remote. The direction buttons forward key presses to a RemoteControlManager for the given device
 * uid, and the watch-here button moves playback onto this phone. onCreate resolves the movie from
 * the local content store by id. When it is not stored, onCreate starts a loader that fetches it
 * together with DRM data and configures the shared player. Once a movie is available,
 * initScreenParams and then initViews fill the screen, fetching the description, actors and
 * director separately when they are missing. This setup runs only for the UC catalog.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdWithDrmLoader;
import tv.caldalin.android.lime.mobile.loaders.async.MovieDataLoader;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.model.MetaContentState;
import tv.caldalin.android.lime.mobile.model.RemoteControlManager;
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.overall.fragments.IBaseRemotePlayingFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.Scheduler;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.smartplayer.model.DRMParams;

public class RemotePlayingMovieFragment extends BaseFragment implements IBaseRemotePlayingFragment {

    private static final String ARGS_MOVIE_ITEM = "args_movie_item";
    /**
     * Loader ids are drawn once when the class loads, so every instance of this fragment shares
     * the same two ids; onDestroyView destroys loaders by these ids.
     */
    private final static Integer ID_LOADER_MOVIE_DATA = RANDOM.nextInt();
    private final static Integer ID_LOADER_MOVIE_BY_DRM = RANDOM.nextInt();
    private static final String ARGS_STB_UID = "args_stb_uid";

    private static final String ARGS_MOVIE_ID = "args_movie_id";

    @BindView(R.id.ivMovieScreen)
    ImageView ivMovieScreen;
    @BindView(R.id.tvMovieName)
    TextView tvMovieName;
    @BindView(R.id.tvMoviesDirector)
    TextView tvMoviesDirector;
    @BindView(R.id.tvMoviesDirectorName)
    TextView tvMoviesDirectorName;
    @BindView(R.id.tvMoviesActors)
    TextView tvMoviesActors;
    @BindView(R.id.tvMoviesActorsName)
    TextView tvMoviesActorsName;
    @BindView(R.id.tvAbout)
    TextView tvAbout;
    @BindView(R.id.btnUp)
    ImageView upBtn;
    @BindView(R.id.btnDown)
    ImageView downBtn;
    @BindView(R.id.btnLeft)
    ImageView leftBtn;
    @BindView(R.id.btnRight)
    ImageView rightBtn;
    @BindView(R.id.btnCenter)
    ImageView centerBtn;

    /**
     * Set from the arguments in onCreate and used for the details fetch and the saved playback
     * position lookup.
     */
    private long movieId;

    Scheduler tasksScheduler = BaseApp.getThreadPoolScheduler();
    /**
     * Null until onCreate loads it from the content store or the DRM loader delivers it; initViews
     * and replaceFragment cast it to MetaContentDomain.
     */
    private MovieDomain mMovieItem;
    private IconFetcher mMovieIconFetcher;
    private RequestManager mRequestManager;
    /**
     * Stays null when onCreate skips setup, in which case the key press methods do nothing.
     */
    private RemoteControlManager remoteControlManager;
    private String remoteDeviceUid;

    private Unbinder unbinder;

    /**
     * This overload stores the parcelable item and, for a meta content item, its movie id, which
     * onCreate reads.
     */
    public static BaseFragment newInstance(MovieDomain movieItem, String stbUid) {
        BaseFragment frgMovieCard = new RemotePlayingMovieFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_MOVIE_ITEM, movieItem);
        if (movieItem instanceof MetaContentDomain) {
            args.putLong(ARGS_MOVIE_ID, ((MetaContentDomain) movieItem).metaContent.getId());
        }
        args.putString(ARGS_STB_UID, stbUid);
        frgMovieCard.setArguments(args);
        return frgMovieCard;
    }

    /**
     * Used when only the id is known; onCreate then looks the movie up locally or fetches it.
     */
    public static BaseFragment newInstance(long movieId, String stbUid) {
        BaseFragment frgMovieCard = new RemotePlayingMovieFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_MOVIE_ID, movieId);
        args.putString(ARGS_STB_UID, stbUid);
        frgMovieCard.setArguments(args);
        return frgMovieCard;
    }

    public RemotePlayingMovieFragment() {
        super(IFrame.TABLET_MENU);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && CheckCatalogUtil.isUCCatalog()) {
            // Bundle.getLong returns 0 when the key is absent, as happens with the item overload
            // given an item that is not meta content.
            movieId = args.getLong(ARGS_MOVIE_ID);
            remoteDeviceUid = args.getString(ARGS_STB_UID);

            mMovieItem = MetaContentDomain.load(mContext.getContentResolver(), movieId);
            remoteControlManager = new RemoteControlManager(remoteDeviceUid, getContext());

            // When the movie is not stored locally it is fetched with its DRM tokens;
            // onActivityCreated then skips setup and this callback does it instead.
            if (mMovieItem == null) {
                LoaderManager.LoaderCallbacks<MetaContentState> loader = new LoaderManager.LoaderCallbacks<MetaContentState>() {
                    @Override
                    public Loader<MetaContentState> onCreateLoader(int id, Bundle args) {
                        if (CheckCatalogUtil.isUCCatalog()) {
                            return new MovieByIdWithDrmLoader(getContext(), movieId);
                        }
                        return null;
                    }

                    @Override
                    public void onLoadFinished(Loader<MetaContentState> loader, MetaContentState data) {
                        mMovieItem = data.getContent();

                        // Only the first token and its first license server are used. With no
                        // tokens at all, the player's DRM params are left unchanged, while a null
                        // first token clears them.
                        if (data.getDrmToken() != null && data.getDrmToken().size() > 0) {
                            DRMToken drmToken = data.getDrmToken().get(0);

                            if (drmToken != null) {
                                // An empty license server is passed when the token lists none.
                                String licenseServer = "";

                                if (drmToken.getLicenseServers() != null && drmToken.getLicenseServers().size() > 0) {
                                    licenseServer = drmToken.getLicenseServers().get(0);
                                }

                                LimeMoviePlayer.getInstance(mContext).setDrmParams(new DRMParams(drmToken.getToken(), licenseServer));
                            } else {
                                LimeMoviePlayer.getInstance(mContext).setDrmParams(null);
                            }
                        }
                        // initScreenParams must run first, since initViews uses the icon fetcher
                        // it creates.
                        initScreenParams();
                        initViews();
                    }

                    @Override
                    public void onLoaderReset(Loader<MetaContentState> loader) {
                    }
                };

                mContext.getSupportLoaderManager().restartLoader(ID_LOADER_MOVIE_BY_DRM, null, loader);
            }
        }

        // The Glide request manager is created in every case, including when the setup above was
        // skipped.
        mRequestManager = Glide.with(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_remote_playing_movie, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers the case where onCreate found the movie locally; the views are bound by now
        // because onCreateView ran before this.
        if (mMovieItem != null) {
            initScreenParams();
            initViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying both loaders before unbinding keeps their callbacks from writing to views
        // that are about to be cleared.
        mContext.getSupportLoaderManager().destroyLoader(ID_LOADER_MOVIE_DATA);
        mContext.getSupportLoaderManager().destroyLoader(ID_LOADER_MOVIE_BY_DRM);

        unbinder.unbind();
    }

    @OnClick(R.id.btnWatchHere)
    public void onClickBtnWatchHere(View view) {
        replaceFragment();
    }

    private void initScreenParams() {
        Resources res = getResources();
        // The fetcher crops logos to the big movie image size, and initViews uses it to build the
        // full logo url.
        int w = res.getDimensionPixelSize(R.dimen.content_image_size_movie_width_big);
        int h = res.getDimensionPixelSize(R.dimen.content_image_size_movie_height_big);
        mMovieIconFetcher = IconFetcher.buildItemCrop(mContext, w, h);
    }

    @OnClick({
            R.id.btnUp,
            R.id.btnDown,
            R.id.btnLeft,
            R.id.btnRight,
            R.id.btnCenter
    })

    public void onClickControlBtns(View view) {
        // Any other id is ignored; each case forwards to the matching key press method below.
        switch (view.getId()) {
            case R.id.btnUp:
                OnKeyPressUp();
                break;
            case R.id.btnDown:
                OnKeyPressDown();
                break;
            case R.id.btnLeft:
                OnKeyPressLeft();
                break;
            case R.id.btnRight:
                OnKeyPressRight();
                break;
            case R.id.btnCenter:
                OnKeyPressCenter();
                break;
        }
    }

    private void initViews() {
        // The loader callback can arrive after the fragment is detached, and then nothing is
        // touched.
        if (!isAdded()) return;

        if (CheckCatalogUtil.isUCCatalog()) {
            final MetaContentDomain domain = (MetaContentDomain) mMovieItem;
            // Episodes show their episode name; everything else shows the content name.
            if (domain.metaContent.getType().equals(MetaContentType.episode)) {
                tvMovieName.setText(domain.metaContent.getEpisodeName());
            } else {
                tvMovieName.setText(domain.metaContent.getName());
            }

            String logoUrl = domain.getLogo();
            if (logoUrl != null) {
                logoUrl = mMovieIconFetcher.fullUrl(logoUrl);
                // A failed load shows the channel placeholder; without a logo url the image view
                // is left as it is.
                mRequestManager.load(logoUrl)
                        .error(R.drawable.ic_placeholder_chanel)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivMovieScreen);
            }

            // The description is fetched only when missing; otherwise the stored one is shown.
            if (TextUtils.isEmpty(domain.getDescription())) {
                loadMovieData(mMovieItem);
            } else {
                tvAbout.setText(domain.getDescription());
                hideLoadingBlock();
            }

            // Details are fetched when either field is missing, and both are then taken from the
            // fetched copy rather than the stored one.
            if (TextUtils.isEmpty(domain.getDirector()) || TextUtils.isEmpty(domain.getActors())) {
                loadMetaContentDetails(movieId);
            } else {

                setActors(domain);

                setDirectors(domain);
            }
        }
    }

    private void loadMetaContentDetails(final long movieId) {
        // The details are fetched on the pool thread, and the views are updated in handleResult
        // after checking that the fragment is still added and its view still exists.
        tasksScheduler.execute(() -> {
            final MetaContentDomain contentDomain = ContentWorker.loadDetailsFromUC(movieId, mContext);

            tasksScheduler.handleResult(() -> {
                if (!isAdded() || getView() == null) return;

                setActors(contentDomain);

                setDirectors(contentDomain);
            });
        });
    }

    /**
     * An empty actor list hides both the value and its label rather than leaving a blank row;
     * setDirectors does the same for the director.
     */
    private void setActors(MetaContentDomain contentDomain) {
        if (!TextUtils.isEmpty(contentDomain.getActors())) {
            tvMoviesActors.setText(contentDomain.getActors());
        } else {
            tvMoviesActors.setVisibility(View.GONE);
            tvMoviesActorsName.setVisibility(View.GONE);
        }
    }

    private void setDirectors(MetaContentDomain contentDomain) {
        if (!TextUtils.isEmpty(contentDomain.getDirector())) {
            tvMoviesDirector.setText(contentDomain.getDirector());
        } else {
            tvMoviesDirector.setVisibility(View.GONE);
            tvMoviesDirectorName.setVisibility(View.GONE);
        }
    }

    /**
     * Hands playback over to this phone, starting from the saved position when it is recent
     * enough.
     */
    public void replaceFragment() {
        long mPosition = 0;

        MediaPositionDomain mediaPosition = MediaPositionDomain.load(mContext.getContentResolver(), movieId);
        if (mediaPosition != null) {
            // Resume from the saved position only if it was stored within the last two minutes
            if (DateInApp.getInst().getNewDateLong() - mediaPosition.date.getMillis() < 2 * 60 * 1000) {
                mPosition = mediaPosition.value * 1000;
            }
        }

        if (CheckCatalogUtil.isUCCatalog()) {
            final MetaContentDomain movieItem = (MetaContentDomain) mMovieItem;

            String logoUrl = movieItem.getLogo();
            // The position is cast to int when passed; the play fragment is built before the
            // serial check, so for serials and episodes it is built and not added.
            BaseFragment fragment = MovieItemPlayFragment.Companion.newInstance(
                    movieItem.metaContent.getId(),
                    movieItem.getProviderId(),
                    movieItem.metaContent.getName(),
                    movieItem.getFilmUrl(),
                    movieItem.getTrailerUrl(),
                    movieItem.getGenresIds(),
                    movieItem.isPurchased(),
                    (long) movieItem.getFilmDuration(),
                    logoUrl,
                    true, (int) mPosition,
                    movieItem.getKinopoiskRating(),
                    movieItem.getImdbRating(),
                    movieItem.getRating(),
                    false
            );
            // Serials and episodes open the serial card instead; other content resets the season
            // id to 0 before the play fragment is added with a reset to the first screen.
            if (movieItem.isSerial() || movieItem.isEpisode()) {
                showNewSerialCard(movieItem.metaContent);
            } else {
                MovieItemPlayFragment.Companion.setMSeasonId(0L);
                mContextCaster.castTablet().addFragmentWithResetToFirst(fragment);
            }
        }
    }

    private void loadMovieData(MovieDomain movie) {
        LoaderManager.LoaderCallbacks<CostAndDescription> loader = new LoaderManager.LoaderCallbacks<CostAndDescription>() {
            @Override
            public Loader<CostAndDescription> onCreateLoader(int id, Bundle args) {
                if (CheckCatalogUtil.isUCCatalog()) {
                    final MetaContentDomain movie_domen = (MetaContentDomain) movie;
                    // In the UC branch the movie is cast to MetaContentDomain to reach its package
                    // id, asset type and meta content id; the other branch reads the plain movie
                    // record.
                    return new MovieDataLoader(mContext, movie_domen.getContentPackageId(), movie_domen.getAssetType(), movie_domen.metaContent.getId(), TextUtils.isEmpty(movie_domen.getDescription()), !movie_domen.isPurchased());
                } else {
                    return new MovieDataLoader(mContext, movie.getContentPackageId(), movie.getAssetType(), movie.movie.getId(), movie.movie.getDescription() == null, !movie.isPurchased());
                }
            }

            @Override
            public void onLoadFinished(Loader<CostAndDescription> loader, CostAndDescription data) {
                // The loader is destroyed first, so it is not kept or redelivered after this one
                // result.
                mContext.getSupportLoaderManager().destroyLoader(ID_LOADER_MOVIE_DATA);
                // A null result, a detached fragment or an empty description hides the about text;
                // the loading block is hidden either way.
                if (data != null && isAdded() && !TextUtils.isEmpty(data.getDescription())) {
                    tvAbout.setText(checkStr(data.getDescription()));
                } else {
                    tvAbout.setVisibility(View.GONE);
                }
                hideLoadingBlock();
            }

            @Override
            public void onLoaderReset(Loader<CostAndDescription> loader) {

            }
        };
        mContext.getSupportLoaderManager().restartLoader(ID_LOADER_MOVIE_DATA, null, loader);
    }

    private String checkStr(String value) {
        // Turns null into an empty string, so setText never receives null.
        return TextUtils.isEmpty(value) ? "" : value;
    }

    @Override
    public void OnKeyPressUp() {
        // remoteControlManager is null when onCreate had no arguments or the catalog was not UC,
        // and then the press is dropped; the other four key methods follow the same rule.
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressUp();
        }
    }

    @Override
    public void OnKeyPressDown() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressDown();
        }
    }

    @Override
    public void OnKeyPressCenter() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressCenter();
        }
    }

    @Override
    public void OnKeyPressLeft() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressLeft();
        }
    }

    @Override
    public void OnKeyPressRight() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressRight();
        }
    }

    private void showNewSerialCard(MetaContent metaContent) {
        // Plain video items return without showing anything, so for them the watch-here button
        // shows nothing.
        if (metaContent.getType() == MetaContentType.video) return;

        final NewSerialFragment serialCard = NewSerialFragment.Companion.newInstance(metaContent);
        // The serial card is added with the same reset to the first screen used for movies.
        mContextCaster.castTablet().addFragmentWithResetToFirst(serialCard);
    }
}
