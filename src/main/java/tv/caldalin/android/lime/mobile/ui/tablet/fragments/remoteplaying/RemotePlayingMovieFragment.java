/*
 * Shows a movie or episode that is playing on a remote set-top box, relays direction-pad presses
 * to that box and can hand playback over to this device. onCreate acts only in the UC catalog. It
 * reads the content id and box uid from the arguments, builds the RemoteControlManager and takes
 * the item from the local content store. If the store has no item, it starts a loader that fetches
 * the item with its DRM token. Views are filled by initViews, from onActivityCreated when the item
 * was already stored or from the loader callback once it arrives. initViews then loads a missing
 * description or missing credits asynchronously, and the watch-here button opens a movie or serial
 * card with a possible resume position.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying;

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
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.MovieItemInfoFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.Scheduler;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.smartplayer.model.DRMParams;

public class RemotePlayingMovieFragment extends BaseFragment implements IBaseRemotePlayingFragment {

    /**
     * Argument keys shared by the factories and onCreate.
     */
    private static final String ARGS_MOVIE_ITEM = "args_movie_item";
    private static final String ARGS_STB_UID = "args_stb_uid";
    private static final String ARGS_MOVIE_ID = "args_movie_id";
    @BindView(R.id.ivMovieScreen)
    ImageView ivMovieScreen;
    @BindView(R.id.tvMovieName)
    TextView tvMovieName;
    @BindView(R.id.tvAbout)
    TextView tvAbout;
    @BindView(R.id.tvMoviesDirector)
    TextView tvMoviesDirector;
    @BindView(R.id.tvMoviesActors)
    TextView tvMoviesActors;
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

    private Unbinder unbinder;

    /**
     * Stays null outside the UC catalog, when the arguments are missing, and until the loader
     * delivers when the item is not in the local store.
     */
    private MovieDomain mMovieItem;

    private RequestManager mRequestManager;
    private IconFetcher mMovieIconFetcher;
    private RemoteControlManager remoteControlManager;
    /**
     * Null when the arguments are missing, and then no RemoteControlManager is built.
     */
    private String remoteDeviceUid;
    /**
     * Bundle.getLong returns 0 when ARGS_MOVIE_ID was never stored, so 0 is what onCreate loads
     * and what replaceFragment looks up.
     */
    private long movieId;

    /**
     * Runs work off the calling thread; the follow-up step is handed to handleResult, which
     * loadMetaContentDetails uses to update views.
     */
    Scheduler tasksScheduler = BaseApp.getThreadPoolScheduler();

    /**
     * This factory also stores the item's id under ARGS_MOVIE_ID, which is all onCreate reads;
     * the parcelled item is never read back.
     */
    public static BaseFragment newInstance(MovieDomain movieItem, String stbUid) {
        RemotePlayingMovieFragment instance = new RemotePlayingMovieFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_MOVIE_ITEM, movieItem);
        // Only MetaContentDomain items get an id; for any other MovieDomain, onCreate reads 0.
        if (movieItem instanceof MetaContentDomain) {
            args.putLong(ARGS_MOVIE_ID, ((MetaContentDomain) movieItem).metaContent.getId());
        }
        args.putString(ARGS_STB_UID, stbUid);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Id-only factory: onCreate resolves the item from the local store or the loader.
     */
    public static BaseFragment newInstance(long id, String stbUid) {
        RemotePlayingMovieFragment instance = new RemotePlayingMovieFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_MOVIE_ID, id);
        args.putString(ARGS_STB_UID, stbUid);
        instance.setArguments(args);
        return instance;
    }

    public RemotePlayingMovieFragment() {
        // The IFrame value is handed to BaseFragment.
        super(IFrame.TABLET_MENU);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // With no arguments, or outside the UC catalog, nothing is loaded and remoteControlManager
        // stays null, so every key press is ignored.
        if (args != null) {
            if (CheckCatalogUtil.isUCCatalog()) {
                movieId = args.getLong(ARGS_MOVIE_ID);
                remoteDeviceUid = args.getString(ARGS_STB_UID);
                // A null result means the item is not stored locally, which triggers the network
                // loader below.
                mMovieItem = MetaContentDomain.load(mContext.getContentResolver(), movieId);

                remoteControlManager = new RemoteControlManager(remoteDeviceUid, getContext());

                if (mMovieItem == null) {
                    LoaderManager.LoaderCallbacks<MetaContentState> itemLoaderCallbacks = new LoaderManager.LoaderCallbacks<MetaContentState>() {
                        @Override
                        public Loader<MetaContentState> onCreateLoader(int id, Bundle args) {
                            if (CheckCatalogUtil.isUCCatalog()) {
                                return new MovieByIdWithDrmLoader(getContext(), movieId);
                            } else {
                                return null;
                            }
                        }

                        @Override
                        public void onLoadFinished(Loader<MetaContentState> loader, MetaContentState data) {
                            // DRM handling: the first token and its first license server are used,
                            // with "" when it lists no servers. A null first token clears the
                            // player's DRM params, while a null or empty token list leaves them
                            // unchanged.
                            mMovieItem = data.getContent();
                            if (data.getDrmToken() != null && data.getDrmToken().size() > 0) {
                                DRMToken drmToken = data.getDrmToken().get(0);
                                if (drmToken != null) {
                                    String licenseServer = "";
                                    if (drmToken.getLicenseServers() != null && drmToken.getLicenseServers().size() > 0) {
                                        licenseServer = drmToken.getLicenseServers().get(0);
                                    }

                                    LimeMoviePlayer
                                            .getInstance(mContext)
                                            .setDrmParams(new DRMParams(drmToken.getToken(), licenseServer));
                                } else {
                                    LimeMoviePlayer.getInstance(mContext)
                                            .setDrmParams(null);
                                }
                            }
                            // If the view is not created yet, onActivityCreated fills it instead,
                            // because mMovieItem is now set.
                            if (isAdded() && getView() != null) {
                                initScreenParams();
                                initViews();
                            }
                        }

                        @Override
                        public void onLoaderReset(Loader<MetaContentState> loader) {
                        }
                    };
                    // Loader id 0 on the activity's manager; loadMovieData restarts the same id,
                    // which discards this one. That is only reached from initViews after the item
                    // has been delivered.
                    mContext.getSupportLoaderManager().restartLoader(0, null, itemLoaderCallbacks);
                }
            }
        }
        // Created here, before any view exists, because initViews loads the logo through it.
        mRequestManager = Glide.with(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tablet_remote_playing_movie, container, false);
        // Kept so onDestroyView can release the bound views.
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
        // Covers the case where the item came from the local store in onCreate; otherwise the
        // loader callback does this.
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
        // Clears the bound views; async callbacks therefore check isAdded and getView before
        // touching them.
        unbinder.unbind();
    }

    /**
     * Must run before initViews, which builds the logo URL through mMovieIconFetcher; sized to the
     * large movie image dimensions.
     */
    private void initScreenParams() {
        Resources resources = getResources();
        int width = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width_big);
        int height = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height_big);
        mMovieIconFetcher = IconFetcher.buildItemCrop(mContext, width, height);
    }

    @OnClick({R.id.btnUp, R.id.btnDown, R.id.btnLeft, R.id.btnRight, R.id.btnCenter})
    public void onClickControlBtns(View v) {
        switch (v.getId()) {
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

    @OnClick(R.id.btnWatchHere)
    public void onClickBtnWatchHere(View v) {
        // Delegates to replaceFragment.
        replaceFragment();
    }

    private void initViews() {
        // Relies on mMovieItem being a MetaContentDomain in the UC catalog; the cast fails
        // otherwise. Outside that catalog the views are left unfilled.
        if (isAdded() && CheckCatalogUtil.isUCCatalog()) {
            MetaContentDomain metaContentDomain = (MetaContentDomain) mMovieItem;
            // Episodes show their episode name; every other type shows the content name.
            if (metaContentDomain.metaContent.getType().equals(MetaContentType.episode)) {
                tvMovieName.setText(metaContentDomain.metaContent.getEpisodeName());
            } else {
                tvMovieName.setText(metaContentDomain.metaContent.getName());
            }

            // With no logo nothing is loaded and the image view keeps its layout content; a failed
            // load shows the channel placeholder.
            String url = metaContentDomain.getLogo();
            if (url != null) {
                mRequestManager
                        .load(mMovieIconFetcher.fullUrl(url))
                        .error(R.drawable.ic_placeholder_chanel)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivMovieScreen);
            }

            // The description is fetched only when missing; otherwise the stored one is shown.
            if (TextUtils.isEmpty(metaContentDomain.getDescription())) {
                loadMovieData(mMovieItem);
            } else {
                tvAbout.setText(metaContentDomain.getDescription());
                hideLoadingBlock();
            }

            // If either credit is missing, both are reloaded by movieId rather than shown from the
            // stored item.
            if (TextUtils.isEmpty(metaContentDomain.getDirector()) || TextUtils.isEmpty(metaContentDomain.getActors())) {
                loadMetaContentDetails(movieId);
            } else {
                setActors(metaContentDomain);
                setDirectors(metaContentDomain);
            }
        }
    }

    /**
     * Fetches details in the background; the result touches views only while the fragment is still
     * attached and has a view, because unbind may already have nulled the fields.
     */
    private void loadMetaContentDetails(long id){
        tasksScheduler.execute(() -> {
            MetaContentDomain loaded = ContentWorker.loadDetailsFromUC(id,mContext);
            tasksScheduler.handleResult(() -> {
                if(isAdded() && getView() != null){
                    setActors(loaded);
                    setDirectors(loaded);
                }
            });
        });
    }

    /**
     * An empty value hides the view with GONE, and nothing here makes it visible again later.
     */
    private void setActors(MetaContentDomain item){
        if (!TextUtils.isEmpty(item.getActors())) {
            tvMoviesActors.setText(item.getActors());
        } else {
            tvMoviesActors.setVisibility(View.GONE);
        }
    }

    private void setDirectors(MetaContentDomain item){
        if (!TextUtils.isEmpty(item.getDirector())) {
            tvMoviesDirector.setText(item.getDirector());
        } else {
            tvMoviesDirector.setVisibility(View.GONE);
        }
    }

    /**
     * Hands playback to this device. Without a saved position for movieId, it returns and the
     * button does nothing.
     */
    public void replaceFragment() {
        long serviceId = movieId;
        MediaPositionDomain pos = MediaPositionDomain.load(mContext.getContentResolver(), serviceId);
        if (pos == null) {
            return;
        }

        // Resume from the saved position only if it was stored within the last two minutes
        int playerPos = 0;
        // Example: a position of 754 s saved 90 s ago gives playerPos 754000 ms; the same position
        // saved 3 minutes ago gives 0, so playback starts from the beginning.
        if ((DateInApp.getInst().getNewDateLong() - pos.date.getMillis()) < 2 * 60 * 1000) {
            playerPos = (int) (pos.value * 1000L);
        }

        if (CheckCatalogUtil.isUCCatalog()) {
            MetaContentDomain metaContentDomain = (MetaContentDomain) mMovieItem;
            // The info fragment carries the content id, provider, purchase flag and resume
            // position; serials and episodes show the serial card instead.
            BaseFragment f = MovieItemInfoFragment.Companion.newInstance(metaContentDomain.metaContent.getId(), metaContentDomain.getProviderId(), metaContentDomain.isPurchased(), playerPos, null);
            if (metaContentDomain.isSerial() || metaContentDomain.isEpisode()) {
                showNewSerialCard(metaContentDomain.metaContent);
            } else {
                mContextCaster.castTablet().addFragmentWithResetToFirst(ParentMovies1Fragment.Companion.newInstance(f));
            }
        }
    }

    /**
     * Fetches cost and description. The UC branch asks for the description only when it is empty
     * and for the cost only when the item is not purchased.
     */
    private void loadMovieData(final MovieDomain movieData) {
        LoaderManager.LoaderCallbacks<CostAndDescription> itemLoaderCallbacks = new LoaderManager.LoaderCallbacks<CostAndDescription>() {
            @Override
            public Loader<CostAndDescription> onCreateLoader(int id, Bundle args) {
                if (CheckCatalogUtil.isUCCatalog()) {
                    MetaContentDomain metaContentDomain = (MetaContentDomain) movieData;
                    return new MovieDataLoader(mContext, metaContentDomain.getContentPackageId(), metaContentDomain.getAssetType(), metaContentDomain.metaContent.getId(), TextUtils.isEmpty(metaContentDomain.getDescription()), !metaContentDomain.isPurchased());
                } else {
                    return new MovieDataLoader(mContext, movieData.getContentPackageId(), movieData.getAssetType(), movieData.movie.getId(), movieData.movie.getDescription() == null, !movieData.isPurchased());
                }
            }

            @Override
            public void onLoadFinished(Loader<CostAndDescription> loader, CostAndDescription data) {
                // Null data or a detached view is ignored, and the loading block then remains
                // shown.
                if (data != null && isAdded() && getView() != null) {
                    tvAbout.setText(checkStr(data.getDescription()));
                    hideLoadingBlock();
                }
            }

            @Override
            public void onLoaderReset(Loader<CostAndDescription> loader) {
            }
        };
        mContext.getSupportLoaderManager().restartLoader(0, null, itemLoaderCallbacks);
    }

    private String checkStr(String text) {
        // Maps null as well as "" to "", so setText never receives null.
        return TextUtils.isEmpty(text) ? "" : text;
    }

    @Override
    public void OnKeyPressUp() {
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
        // Plain videos get no serial card, so for them the watch-here button opens nothing.
        if (metaContent.getType() == MetaContentType.video)
            return;
        mContextCaster.castTablet().addFragmentWithResetToFirst(NewSerialFragment.Companion.newInstance(metaContent));
    }
}
