/*
 * Shows the details of one movie or episode and drives the single button that either buys it or
 * plays it. The main loader fetches the item for metaContentId. initViews fills the text and
 * rating views, then, when the description is empty or the item is unpaid, starts a
 * purchase-variant loader whose result goes to updatePayButton. updatePayButton stores the variant
 * list and whether any variant is already purchased. A click then either looks up the saved
 * position and plays, or follows the payment rule from preferences to a choice dialog, a
 * confirmation, a web portal or processPay, which checks the profile PIN before posting an
 * intro-view event or activating a subscription.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.controllers.CheckProfilePin;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.ErrorDialogEvent;
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent;
import tv.caldalin.android.lime.mobile.event.SelectedMovieEvent;
import tv.caldalin.android.lime.mobile.event.StartIntroViewEvent;
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader;
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdLoader;
import tv.caldalin.android.lime.mobile.loaders.async.MovieDataLoader;
import tv.caldalin.android.lime.mobile.loaders.async.MovieDataLoaderWithPurchaseVariants;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.tasks.ContentByServicesLoader;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.MoneyUtils;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.internal.utils.DateUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Subclasses supply the serial-fragment factory, fragment insertion and error-dialog display. The
 * inflated layout comes from mResIdLayout, which this class reads but does not set.
 */
public abstract class BaseMovieItemInfoFragment extends BaseLoaderFragment<MetaContentDomain> {

    /**
     * Read in onCreate, but neither initArgs overload writes it, so a caller that needs it puts it
     * into the bundle itself; the same holds for ARGS_EPISODE_ID.
     */
    public static String ARGS_SEASON_SELECT = "SEASON_SELECT";
    /**
     * Written by initArgs only when a non-null season id is given.
     */
    public static final String ARGS_SEASON_ID = "args_season_id";
    public static String ARGS_EPISODE_ID = "EPISODE_ID";
    private static final String ARGS_MOVIE_ID = "args_movie_id";
    private static final String ARGS_PROVIDER_ID = "args_prov_id";
    private static final String ARGS_MOVIE_PROGRESS = "args_movie_progress";
    private static final String ARGS_START_PLAY_CONTENT = "args_play_content";
    private static final String ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching";
    /**
     * Start position sent with SelectedMovieEvent by playMovie. The saved-position flow sets it to
     * a millisecond value or to 0, and onSelectMovie resets it to 0.
     */
    protected int progress;
    /**
     * Id read by both the main loader and the media-position loader when they are created;
     * onSelectMovie replaces it for non-serial selections.
     */
    protected long metaContentId;
    protected long mProviderId;
    protected boolean startPlay;
    protected boolean fromContinueWatching = false;
    /**
     * Only ever set to true, by updatePayButton when any variant reports purchased; from then on a
     * click goes to the play path instead of payment.
     */
    protected boolean mIsContentPurchased = false;
    private TextView tvMovieYearAndCountry;
    private TextView tvMovieGenre;
    private TextView tvMovieName;
    protected Button btnMoviePayOrPlay;
    private TextView tvMoviesDirector;
    private TextView tvMoviesActors;
    private LinearLayout layoutRatings;
    private LinearLayout layoutItunesRating;
    private TextView tvMovieRatKinopoisk;
    private TextView tvMovieRatImdb;
    private ImageView tvMovieRatKinopoiskIcon;
    private ImageView tvMovieRatImdbIcon;
    private RatingBar ratingITunesBar;
    private TextView tvMovieAbout;
    private View progressBtnPay;

    protected MetaContentDomain mMovieItem;
    /**
     * Variant chosen in processPay; startPaidMovie and the subscription callback read it later,
     * after the PIN check completes.
     */
    protected CostAndDescription mCostData;
    /**
     * List currently reflected on the button, in the same order as the entries of the payment
     * choice dialog. It is assigned only when the button is made visible, and a click does nothing
     * while it is null or empty.
     */
    protected List<CostAndDescription> mCostAndDescriptionList;
    /**
     * Filled from mCostData by startPaidMovie just before the intro-view event is posted.
     */
    protected long mMovieRuleId;
    protected IntroViewVodUtils.IntroViewVodState mIntroViewVodState;
    private IntroViewVodUtils.ICostLoaderListener mCostListener;
    protected long mSeasonSelect;
    /**
     * When above 0, it replaces metaContentId as the id for purchase variants, and playMovie then
     * plays the first variant's content instead of mData.
     */
    protected long mEpisodeId;

    /**
     * Callbacks for the single-variant cost loader, which runs under the fixed id 223. A single
     * result is wrapped into a one-element list by updatePayButton(CostAndDescription).
     */
    final LoaderManager.LoaderCallbacks<CostAndDescription> movieDataCallBack = new LoaderManager.LoaderCallbacks<CostAndDescription>() {
        @Override
        public Loader<CostAndDescription> onCreateLoader(int id, Bundle args) {
            // Every argument comes from the item the main loader delivered into mData, so this
            // loader is only meaningful after that load has finished.
            if(mData != null) {
                MetaContentDomain item = (MetaContentDomain)mData;
                // The last two arguments tell the loader whether the description is empty and
                // whether the item is still unpaid.
                return new MovieDataLoader(mContext, item.getContentPackageId(), item.getAssetType(), item.metaContent.getId(), item.getDescription().equals(""), !item.isPurchased());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<CostAndDescription> loader, CostAndDescription data) {
            // updatePayButton calls getString and touches views, so it only runs while the
            // fragment is attached.
            if (data != null && isAdded()) {
                updatePayButton(data);
            }

            // Runs even for a null result, so the loading block is hidden in every case.
            hideLoadingBlock();
        }

        @Override
        public void onLoaderReset(Loader<CostAndDescription> loader) {
        }
    };

    /**
     * Looks up the saved playback position for metaContentId and decides whether to resume, ask,
     * or start over; it runs in the activity's loader manager under ID_LOADER_MEDIA_POSITION.
     */
    private LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> loaderMediaPosition = new LoaderManager.LoaderCallbacks<List<MediaPositionDomain>>() {

        @Override
        public Loader<List<MediaPositionDomain>> onCreateLoader(int id, final Bundle args) {
            return new MediaPositionsLoader(mContext, metaContentId);
        }

        @Override
        public void onLoadFinished(Loader<List<MediaPositionDomain>> loader, List<MediaPositionDomain> data) {
            // Destroyed as soon as it delivers, so the next click's restartMediaPositionLoader
            // builds a new loader and no earlier result stays held by the activity.
            if(mContext != null) mContext.getSupportLoaderManager().destroyLoader(ID_LOADER_MEDIA_POSITION);
            long value = 0;
            boolean isPlayFromBegin = false;
            if (data != null && data.size() > 0 && data.get(0) != null) {
                MediaPositionDomain mediaPositionDomain = data.get(0);
                // The stored value is in seconds and is converted to milliseconds, e.g. 95 becomes
                // 95000.
                value = mediaPositionDomain.value * 1000L;
                // Positions within the first ten seconds start from the beginning without asking
                if(value - 10 * 1000L <= 0) {
                    // A stored value of 10 gives 10000 - 10000 = 0, which still counts as the
                    // beginning; 11 gives 1000 and leads to the resume dialog.
                    progress = 0;
                    isPlayFromBegin = true;
                }
                if(!isPlayFromBegin) {
                    // Formatted from the raw seconds value, not from the millisecond value.
                    String strTime = DateUtils.formatHoursMinutesSecondsRelative(mediaPositionDomain.value);
                    final long finalValue = value;
                    String questionOk = getString(R.string.dialog_text_play_from_saved_pos, strTime);
                    ADialog dialog = AlertDialogFragment.newInstanceTwoButtons(
                            getString(R.string.dialog_title_alert),
                            questionOk, new ADialog.ABtnListener() {
                                @Override
                                public void doOkClick() {
                                    // The millisecond value is narrowed to int, which holds it
                                    // exactly for positions below about 596 hours.
                                    progress = (int) finalValue;
                                    playMovie();
                                }

                                @Override
                                public void doCancelClick() {
                                    progress = 0;
                                    playMovie();
                                }
                            }, getString(R.string.btn_yes), getString(R.string.btn_no_from_beginning));
                    mContext.showMessageDialog(dialog);
                }
            } else {
                // No stored position: playback starts without asking. progress keeps its current
                // value here, unlike the short-position case above, which sets it to 0.
                isPlayFromBegin = true;
            }

            if(isPlayFromBegin) {
                playMovie();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<MediaPositionDomain>> loader) {
        }
    };

    /**
     * Without the continue-watching flag, onCreate falls back to false for it.
     */
    public static Bundle initArgs(long movieId, long prov, boolean startPlayMovie, int progress, Long seasonId) {
        Bundle args = new Bundle();
        args.putLong(ARGS_MOVIE_ID, movieId);
        if(seasonId != null) args.putLong(ARGS_SEASON_ID, seasonId);
        args.putLong(ARGS_PROVIDER_ID, prov);
        args.putInt(ARGS_MOVIE_PROGRESS, progress);
        args.putBoolean(ARGS_START_PLAY_CONTENT, startPlayMovie);
        return args;
    }

    /**
     * Same bundle as the other overload plus the continue-watching flag.
     */
    public static Bundle initArgs(long movieId, long prov, boolean startPlayMovie, int progress, Long seasonId, boolean fromContinueWatching) {
        Bundle args = new Bundle();
        args.putLong(ARGS_MOVIE_ID, movieId);
        if(seasonId != null) args.putLong(ARGS_SEASON_ID, seasonId);
        args.putLong(ARGS_PROVIDER_ID, prov);
        args.putInt(ARGS_MOVIE_PROGRESS, progress);
        args.putBoolean(ARGS_START_PLAY_CONTENT, startPlayMovie);
        args.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching);
        return args;
    }

    /**
     * Per-instance random id, because this loader lives in the activity's loader manager, which
     * other fragments also use. A collision is unlikely but not ruled out.
     */
    private int ID_LOADER_MEDIA_POSITION = RANDOM.nextInt();

    public BaseMovieItemInfoFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResStringTitle = "";
        // Assumes the fragment was created with arguments. Each missing key falls back to 0 or
        // false, so a bundle without a movie id loads id 0.
        Bundle args = getArguments();
        metaContentId = args.getLong(ARGS_MOVIE_ID, 0);
        mProviderId = args.getLong(ARGS_PROVIDER_ID, 0);
        startPlay = args.getBoolean(ARGS_START_PLAY_CONTENT, false);
        progress = args.getInt(ARGS_MOVIE_PROGRESS, 0);
        fromContinueWatching = args.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false);
        mSeasonSelect = args.getLong(ARGS_SEASON_SELECT, 0L);
        mEpisodeId = args.getLong(ARGS_EPISODE_ID, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBtnPay = view.findViewById(R.id.progressBtnPay);
        tvMovieYearAndCountry = (TextView) view.findViewById(R.id.tvMovieYearAndCountry);
        tvMovieGenre = (TextView) view.findViewById(R.id.tvMovieGenre);
        tvMovieName = (TextView) view.findViewById(R.id.tvMovieName);
        btnMoviePayOrPlay = (Button) view.findViewById(R.id.btnMoviePayOrPlay);
        tvMoviesDirector = (TextView) view.findViewById(R.id.tvMoviesDirector);
        tvMoviesActors = (TextView) view.findViewById(R.id.tvMoviesActors);
        layoutRatings = (LinearLayout) view.findViewById(R.id.layoutRatings);
        layoutItunesRating = (LinearLayout) view.findViewById(R.id.layoutItunesRating);
        tvMovieRatKinopoisk = (TextView) view.findViewById(R.id.tvMovieRatKinopoisk);
        tvMovieRatImdb = (TextView) view.findViewById(R.id.tvMovieRatImdb);
        tvMovieRatKinopoiskIcon = (ImageView) view.findViewById(R.id.tvMovieRatKinopoiskIcon);
        tvMovieRatImdbIcon = (ImageView) view.findViewById(R.id.tvMovieRatImdbIcon);
        ratingITunesBar = (RatingBar) view.findViewById(R.id.ratingITunesBar);
        tvMovieAbout = (TextView) view.findViewById(R.id.tvMovieAbout);

        // Hidden from the start; updatePayButton hides it again when variants arrive.
        progressBtnPay.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout in mResIdLayout must contain every id looked up in onViewCreated, because the
        // later setters use those views without null checks.
        return inflater.inflate(mResIdLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restartMainLoader();
    }

    /**
     * restartLoader drops any earlier loader under the same id, so each call queries afresh with
     * the current metaContentId. onSelectMovie relies on this to switch movies in place.
     */
    private void restartMainLoader() {
        getLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(mCustomRandomIdLoader);
        getLoaderManager().destroyLoader(223);

        // This loader belongs to the activity's manager, which outlives this view, so it is
        // removed explicitly here.
        mContext.getSupportLoaderManager().destroyLoader(ID_LOADER_MEDIA_POSITION);

        hideLoadingBlock();
    }

    @Override
    public Loader<MetaContentDomain> onCreateLoader(int id, Bundle args) {
        // Ignores id and args; the item id is taken from metaContentId at the moment the loader is
        // created.
        return new MovieByIdLoader(mContext, metaContentId);
    }

    /**
     * Called on the result of the background details load in onSelectMovie, with the item loaded
     * for the selected serial.
     */
    protected abstract BaseFragment getNewSerialFragment(MetaContentDomain metaContentDomain);

    @Override
    protected void initViews(int loaderId, MetaContentDomain data) {
        super.initViews(loaderId, data);
        mMovieItem = data;
        // mMovieItem is kept even when the fragment is no longer added; views and string resources
        // are only touched while it is.
        if(isAdded()) {
            String tags = data.getGenresNames();
            if (!TextUtils.isEmpty(tags)) {
                tvMovieGenre.setText(tags);
            } else {
                tvMovieGenre.setVisibility(View.GONE);
            }

            String name = getName(data);
            MetaContent movieInfo = data.metaContent;
            tvMovieName.setText(name);

            // country receives movieInfo.getYear() and year receives data.getCountry(). When both
            // are set, the text is the getYear value, a comma, then the getCountry value, e.g.
            // "2010" and "France" give "2010, France"; if only one is set, only that one is shown.
            String country = movieInfo.getYear();
            String year = data.getCountry();
            if (TextUtils.isEmpty(country) && TextUtils.isEmpty(year)) {
                tvMovieYearAndCountry.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(country)) {
                tvMovieYearAndCountry.setText(checkStr(year));
            } else if (TextUtils.isEmpty(year)) {
                tvMovieYearAndCountry.setText(checkStr(country));
            } else {
                tvMovieYearAndCountry.setText(checkStr(country) + ", " + checkStr(year));
            }

            String director = data.getDirector();
            if (!TextUtils.isEmpty(director)) {
                // Upper-cased label, a space, then the names, e.g. a label "Director" gives
                // "DIRECTOR " followed by the director text.
                String strDirectors = getString(R.string.movie_info_director).toUpperCase() + " " + director;
                tvMoviesDirector.setText(strDirectors);
            } else {
                tvMoviesDirector.setVisibility(View.GONE);
            }

            String actors = data.getActors();
            String description = data.getDescription();
            boolean purchased =  data.isPurchased();
            if (!TextUtils.isEmpty(actors)) {
                String strActors = getString(R.string.movie_info_actors).toUpperCase() + " " + actors;
                tvMoviesActors.setText(strActors);
            } else {
                tvMoviesActors.setVisibility(View.GONE);
            }
            updateRatingLayouts(data);

            // Purchase variants are fetched when the description is missing or the item is unpaid;
            // otherwise the button is only adjusted by updatePayButton() for UC catalogs.
            if(TextUtils.isEmpty(description) || !purchased) restartMovieLoaderWithPurchaseVariants();
            // Runs right after the variant loader is started, so when that loader delivers later,
            // updatePayButton(list) sets the text again.
            updatePayButton();
        }
        // Called outside the isAdded check so the loading block goes away even when the views were
        // skipped.
        hideLoadingBlock();
    }

    protected String getName(MetaContentDomain data) {
        MetaContent movieInfo = data.metaContent;
        // Serials show the episode name, everything else the title; also used for the title after
        // purchase variants arrive.
        return data.isSerial() ? movieInfo.getEpisodeName() : movieInfo.getName();
    }

    protected void onSelectMovie(SelectedMovieEvent event) {
        Logger.i("LOG", "onSelectMovie parent");
        if(event.isSerial) {
            // Serial details load on the thread pool, and the replacement fragment is built in
            // handleResult. isAdded is checked there because the fragment may have been detached
            // while the load ran.
            BaseApp.getThreadPoolScheduler().execute(() -> {
                MetaContentDomain item = ContentWorker.loadDetailsFromUC(event.movieId, getActivity());
                BaseApp.getThreadPoolScheduler().handleResult(() -> {
                    if (isAdded()) {
                        BaseFragment fragment = getNewSerialFragment(item);
                        showNewSerialFragment(fragment);
                    }
                });
            });
        } else {
            metaContentId = event.movieId;
            if (mEpisodeId == 0 && event.isSerial) {
                mEpisodeId = event.movieId;
            }
            // A newly selected movie must not inherit the previous resume position or
            // continue-watching flag, so both are cleared before the reload.
            fromContinueWatching = false;
            progress = 0;
            restartMainLoader();
        }
    }
    private void showNewSerialFragment(BaseFragment fragment) {
        mContextCaster.castTablet().replaceTopFragment(fragment);
    }

    /**
     * A rating that is null or 0 counts as absent. For example, Kinopoisk 7.5, IMDb null and
     * iTunes 0 shows only the Kinopoisk text and icon, hides both IMDb views, and hides the iTunes
     * layout.
     */
    private void updateRatingLayouts(MetaContentDomain mMovieItem) {
        Float kinopoiskRating = mMovieItem.getKinopoiskRating();
        Float imdbRating = mMovieItem.getImdbRating();
        Float itunesRating = mMovieItem.getRating();
        // In each pair the null test comes first, because comparing a Float with 0 unboxes it.
        if((kinopoiskRating == null || kinopoiskRating == 0) && (imdbRating == null || imdbRating == 0) && (itunesRating == null || itunesRating == 0)) {
            layoutRatings.setVisibility(View.GONE);
        } else {
            if(kinopoiskRating != null && kinopoiskRating > 0) {
                tvMovieRatKinopoisk.setText(checkStr(String.valueOf(kinopoiskRating)));
            } else {
                tvMovieRatKinopoisk.setVisibility(View.GONE);
                tvMovieRatKinopoiskIcon.setVisibility(View.GONE);
            }
            if(imdbRating != null && imdbRating > 0) {
                tvMovieRatImdb.setText(checkStr(String.valueOf(imdbRating)));
            } else {
                tvMovieRatImdb.setVisibility(View.GONE);
                tvMovieRatImdbIcon.setVisibility(View.GONE);
            }
            if(itunesRating != null && itunesRating > 0) {
                ratingITunesBar.setRating(itunesRating);
            } else {
                layoutItunesRating.setVisibility(View.GONE);
            }
            // Set explicitly because an earlier call on the same views may have hidden the whole
            // block.
            layoutRatings.setVisibility(View.VISIBLE);
        }
    }

    protected void updatePayButton(List<CostAndDescription> costAndDescriptionList) {
        // A null or empty list leaves the button, the description and the stored list unchanged.
        if(costAndDescriptionList == null || costAndDescriptionList.size() == 0) return;

        // The description and, for a single variant, the price and type come from the first entry
        // only.
        CostAndDescription costData = costAndDescriptionList.get(0);
        progressBtnPay.setVisibility(View.GONE);
        if(TextUtils.isEmpty(costData.getDescription())) {
            tvMovieAbout.setVisibility(View.GONE);
        } else {
            tvMovieAbout.setVisibility(View.VISIBLE);
            String strAbout = getString(R.string.epg_description).toUpperCase() + " " + costData.getDescription();
            tvMovieAbout.setText(strAbout);
        }

        // One purchased entry is enough to treat the whole content as purchased.
        for(CostAndDescription costDesc : costAndDescriptionList) {
            if(costDesc.isPurchased()) {
                mIsContentPurchased = true;
                break;
            }
        }

        if(mIsContentPurchased) {
            btnMoviePayOrPlay.setText(R.string.btn_lock);
        } else if(costAndDescriptionList.size() == 1) {
            // A null type becomes "", which matches none of the known types and ends in the hide
            // branch below.
            final String type = costData.getType() !=  null ? costData.getType() : "";
            if(type.equals("tvod")) {
                btnMoviePayOrPlay.setText(MoneyUtils.Companion.getString(mContext, costData.getCost(), null, null));
            } else if(type.equals("svod") || type.equals("avod") || type.equals("fvod")) {
                btnMoviePayOrPlay.setText(MoneyUtils.Companion.getString(mContext, R.string.subscribe_for ,costData.getCost()));
            } else {
                // An unknown type hides the button and returns before the list is stored, so
                // mCostAndDescriptionList keeps its previous value and onUpdatePayButton is not
                // called.
                btnMoviePayOrPlay.setVisibility(View.GONE);
                return;
            }
        } else {
            // Several variants show the cheapest price, e.g. costs 300, 150 and 200 give 150; type
            // and duration are passed as null, so only the amount is formatted.
            int minCost = costAndDescriptionList.get(0).getCost();
            for(CostAndDescription costDesc : costAndDescriptionList) {
                if(costDesc.getCost() < minCost){
                    minCost = costDesc.getCost();
                }
            }
            btnMoviePayOrPlay.setText(MoneyUtils.Companion.getString(mContext, minCost, null, null));
        }
        mCostAndDescriptionList = costAndDescriptionList;

        btnMoviePayOrPlay.setVisibility(View.VISIBLE);
        onUpdatePayButton();
    }

    /**
     * Hook for subclasses; it is called only after the button has been made visible with a stored
     * list.
     */
    protected void onUpdatePayButton() {}

    /**
     * Used for a single result from movieDataCallBack and after a subscription is activated; both
     * go through the list version.
     */
    protected void updatePayButton(CostAndDescription costData) {
        ArrayList<CostAndDescription> costAndDescriptionList = new ArrayList<>();
        costAndDescriptionList.add(costData);
        updatePayButton(costAndDescriptionList);
    }

    private void loadMovieData() {
        getLoaderManager().restartLoader(223, null, movieDataCallBack);
    }

    private void restartMovieLoaderWithPurchaseVariants() {
        // Prefers the episode id when set, e.g. mEpisodeId 0 with metaContentId 42 asks for 42,
        // while mEpisodeId 77 asks for 77.
        final long contentId = mEpisodeId <= 0 ? metaContentId : mEpisodeId;

        LoaderManager.LoaderCallbacks callbacks = new LoaderManager.LoaderCallbacks<List<CostAndDescription>>() {
            @Override
            public Loader<List<CostAndDescription>> onCreateLoader(int id, Bundle args) {
                return new MovieDataLoaderWithPurchaseVariants(mContext, contentId);
            }

            @Override
            public void onLoadFinished(Loader<List<CostAndDescription>> loader, List<CostAndDescription> data) {
                // The title is replaced with the name from the first variant's content, which for
                // an episode id gives that episode's name through getName.
                if(data != null && !data.isEmpty()) {
                    updatePayButton(data);
                    tvMovieName.setText(getName(data.get(0).getMetaContentDomain()));
                } else {
                    // A null or empty result shows a message, and closing that message leaves the
                    // screen through onBackPressed.
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.message_purchase_options_empty),
                            new ABaseMessageActivity.MessageCallback() {
                                @Override
                                public void onMessageClose() {
                                    mContext.onBackPressed();
                                }
                            });
                }
            }

            @Override
            public void onLoaderReset(Loader<List<CostAndDescription>> loader) {

            }
        };

        // The fixed id 523 means a new request replaces any earlier one still running.
        getLoaderManager().restartLoader(523, null, callbacks);
    }

    private String checkStr(String s) {
        // Turns null into "" so string concatenation never shows the word null.
        return !TextUtils.isEmpty(s) ? s : "";
    }

    private void updatePayButton() {
        // Only for UC catalogs, and only when the loaded item is purchased; otherwise the button
        // text is left as it is.
        if (CheckCatalogUtil.isUCCatalog()) {
            if (mData != null && mData.isPurchased()) {
                btnMoviePayOrPlay.setText(R.string.movie_buy_purchased);
            }
        }
    }

    public abstract void insertFragment(BaseFragment fragment);

    protected void setMovieCostLoaderListener(IntroViewVodUtils.ICostLoaderListener listener){
        mCostListener = listener;
    }

    protected void changeVisibilityOfPayButton(boolean mode){
        // Only enables or disables the button; its visibility is not changed.
        btnMoviePayOrPlay.setEnabled(mode);
    }

    protected void temporaryLockPlayButton(){
        // Disables the button for 1.5 seconds to absorb repeated taps. new Handler() binds to the
        // calling thread's Looper, so this must run on a looper thread such as the main thread.
        btnMoviePayOrPlay.setEnabled(false);
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(btnMoviePayOrPlay!=null)
                    btnMoviePayOrPlay.setEnabled(true);
            }
        };
        h.postDelayed(r, 1500);
    }

    private void restartMediaPositionLoader() {
        // Uses the activity's manager with the per-instance id, matching the destroy calls in the
        // position callback and in onDestroyView.
        mContext.getSupportLoaderManager().restartLoader(ID_LOADER_MEDIA_POSITION, null, loaderMediaPosition);
    }

    protected void onPayOrPlayButtonClicked() {
        // The button is locked before the list check, so even a click that does nothing disables
        // it briefly.
        temporaryLockPlayButton();
        if(mCostAndDescriptionList == null || mCostAndDescriptionList.size() == 0) return;
        if(mIsContentPurchased) {
            // Already purchased: fetch the saved position, and playMovie runs from that callback
            // or its dialog.
            restartMediaPositionLoader();
        } else {
            DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
            if (mCostAndDescriptionList.size() > 1) {
                // Display strings are built in list order, so the index chosen in the dialog maps
                // back to mCostAndDescriptionList.
                String[] itemsId = new String[mCostAndDescriptionList.size()];
                ArrayList<Long> servicesId = new ArrayList<>();
                int i = 0;
                boolean hasTvod = false;
                for(CostAndDescription costData : mCostAndDescriptionList) {
                    String costItemStr = null;
                    if (costData.getType().equals("tvod")) {
                        costItemStr = MoneyUtils.Companion.getString(mContext, costData.getCost(), costData.getType(), costData.getPurchaseOfferDurationSec());
                        hasTvod = true;
                    }
                    else {
                        costItemStr = MoneyUtils.Companion.getString(mContext, R.string.subscribe_for, costData.getCost());
                    }

                    itemsId[i++] = costItemStr;

                    // Only svod entries contribute service ids, and only those ids are sent to the
                    // web portal.
                    if(costData.getType().equals("svod")) {
                        servicesId.add(costData.getServiceId());
                    }
                }
                // paymentRule 0, and any value other than 1 or 2, shows the choice dialog. Rule 2
                // only shows the configured text and image. Rule 1 goes to the web portal in the
                // MEDIANET variant when there is no tvod entry and at least one svod id; otherwise
                // it also shows the dialog.
                if(paymentSettings.paymentRule == 0) {
                    showListSelectionDialog(itemsId, paymentSettings);
                } else if(paymentSettings.paymentRule == 2) {
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
                    return;
                } else if (paymentSettings.paymentRule == 1){
                    if(BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && !hasTvod && servicesId.size() > 0) {
                        processPayOnMedianetWebPortal(servicesId);
                        return;
                    } else {
                        showListSelectionDialog(itemsId, paymentSettings);
                    }
                } else {
                    showListSelectionDialog(itemsId, paymentSettings);
                }
            } else {
                CostAndDescription cost = mCostAndDescriptionList.get(0);
                // For a single variant, rule 0 deliberately falls through to the confirmation
                // dialog below, as does rule 1 when the portal branch does not return.
                if(paymentSettings.paymentRule == 0) {
                } else if(paymentSettings.paymentRule == 2) {
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
                    return;
                } else if (paymentSettings.paymentRule == 1){
                    if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && cost.getType().equals("svod")) {
                        processPayOnMedianetWebPortal(Arrays.asList(cost.getServiceId()));
                        return;
                    }
                }
                // The question includes the price, type and offer duration of the one variant; OK
                // hands that variant to processPay.
                String strQuestion = MoneyUtils.Companion.getQuestionBuyString(mContext, cost.getCost(), cost.getType(), cost.getPurchaseOfferDurationSec());
                ADialog dialog = AlertDialogFragment.newInstanceOkCancel(
                        mContext.getString(R.string.dialog_title_alert),
                        strQuestion, new ADialog.ABtnListener() {
                            @Override
                            public void doOkClick() {
                                processPay(cost);
                            }
                        });
                mContext.showDialog(dialog);
            }
        }
    }

    private void playMovie() {
        MetaContentDomain movie = mData;
        MovieItemPlayFragment.Companion.setMStartPlayOnShow(true);
        if(mEpisodeId > 0) {
            // Precondition: the list must hold at least one entry. The click path ensures this,
            // because it returns early on an empty list before starting the position loader.
            movie = mCostAndDescriptionList.get(0).getMetaContentDomain();
        }
        if(movie != null) {
            MetaContent movieInfo = movie.metaContent;
            // progress and fromContinueWatching travel with the event, so their values at the time
            // of the post decide where playback starts.
            BusProvider.getInstanceBus().post(new SelectedMovieEvent(movieInfo.getId(), movieInfo.getName(),
                    movie.getFilmUrl(), movie.getTrailerUrl(), movie.getGenresIds(), true, movie.getLogo(), false, progress,
                    fromContinueWatching));
        }
    }

    private void showListSelectionDialog(String[] itemsId, DeviceSetting.PaymentSettings paymentSettings) {
        mContext.showDialog(AlertDialogFragment.newInstanceList(
                getString(R.string.dialog_title_pay_option), itemsId,
                new ADialog.OnSingleChoiceListItemClickListener() {
                    @Override
                    public void onSingleChoiceListItemClick(int which) {
                        // The dialog can outlive the fragment, so a late choice after detaching is
                        // ignored.
                        if(!isAdded()) return;
                        CostAndDescription cost = mCostAndDescriptionList.get(which);
                        // The same rule checks as the single-variant path, applied to the chosen
                        // entry; rule 0 and unknown rules go straight to processPay.
                        if(paymentSettings.paymentRule == 0) {
                        } else if(paymentSettings.paymentRule == 2) {
                            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
                            return;
                        } else if (paymentSettings.paymentRule == 1){
                            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && cost.getType().equals("svod")) {
                                processPayOnMedianetWebPortal(Arrays.asList(cost.getServiceId()));
                                return;
                            }
                        }
                        processPay(cost);
                    }
                }));
    }

    /**
     * Walks parent links up to the root services. For example, 5 with parents [3], where 3 has
     * parents [1] and 1 has none, gives {1}; if 3 were missing from the map, 5 itself would be
     * returned as its own root. An empty or null map returns originServiceId. The parent links are
     * assumed to form no cycle, since each level recurses.
     */
    private Set<Long> getRootService(HashMap<Long, ServiceDomain> hashServices, Long originServiceId, Long serviceId) {
        Set<Long> rootServiceId = new HashSet<>();
        if(hashServices != null && !hashServices.isEmpty()) {
            ServiceDomain serviceDomain = hashServices.get(serviceId);
            if(serviceDomain == null) {
                rootServiceId.add(originServiceId);
                return rootServiceId;
            }
            List<Long> parents = serviceDomain.getParents();
            if (parents != null && parents.size() > 0) {
                for (Long parentServiceId : parents) {
                    rootServiceId.addAll(getRootService(hashServices, serviceId, parentServiceId));
                }
            } else {
                rootServiceId.add(serviceId);
            }
        } else {
            rootServiceId.add(originServiceId);
        }
        return rootServiceId;
    }

    private void processPayOnMedianetWebPortal(List<Long> servicesId) {
        // Runs on the thread pool because it reads every service through the content resolver;
        // only the form launch returns through handleResult.
        BaseApp.getThreadPoolScheduler().execute(() -> {
            ArrayList<String> listUIDs = new ArrayList<>();
            HashMap<Long, ServiceDomain> hashServices = new HashMap<>();
            List<ServiceDomain> siblingServices = ServiceDomain.getAllServices(mContext.getContentResolver());

            for(ServiceDomain serviceItem : siblingServices) {
                hashServices.put(serviceItem.service.getId(), serviceItem);
            }

            ArrayList<Long> rootServiceId = new ArrayList<>();
            for(Long serviceId : servicesId) {
                // Each requested service adds its own roots, so a root shared by several services
                // appears once per service in the list.
                rootServiceId.addAll(getRootService(hashServices, serviceId, serviceId));
            }

            for(Long serviceId : rootServiceId) {
                ServiceDomain serviceItem = hashServices.get(serviceId);
                // Roots missing from the map are skipped, so the list of external ids can be
                // shorter than the list of roots.
                if (serviceItem != null) {
                    String externalID = serviceItem.service.getExternalId();
                    listUIDs.add(externalID);
                }
            }
            BaseApp.getThreadPoolScheduler().handleResult(() -> {
                if(mContext != null) {
                    MedianetAuthorizationWebFormActivity.Companion.showSubscriptionFormSVOD(mContext, listUIDs);
                }
            });
        });
    }

    protected void processPay(CostAndDescription costData) {
        // Stored before the PIN check, because the asynchronous callbacks read the variant from
        // this field, not from the parameter.
        mCostData = costData;
        if(costData != null) {
            final String type = costData.getType() !=  null ? costData.getType() : "";
            CheckProfilePin.OpType opType = CheckProfilePin.OpType.Subscribe;
            // Only tvod is a purchase; any other type, including an empty one, is checked as a
            // subscribe operation.
            if(!TextUtils.isEmpty(type)) {
                if (type.equals("tvod")) {
                    opType = CheckProfilePin.OpType.Purchase;
                }
            }
            CheckProfilePin checkProfilePin = new CheckProfilePin(mContext, opType);
            checkProfilePin.checkPin(new CheckProfilePin.CheckProfilePinCallbacks() {
                @Override
                public void onOperationAllowed() {
                    mIntroViewVodState = IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_NO_INTRO_VIEW;
                    if(!TextUtils.isEmpty(type)) {
                        if (type.equals("tvod")) {
                            // Order matters here: isAccountBlocked is only reached when the demo
                            // check passes, and it shows the blocked-account dialog itself as a
                            // side effect.
                            if (!AccessToContentManager.isBlockedByDemoUser(mContext) && !isAccountBlocked()) {
                                startPaidMovie();
                            }
                        } else if(type.equals("svod") || type.equals("avod") || type.equals("fvod")) {
                            if (!AccessToContentManager.isBlockedByDemoUser(mContext) && !isAccountBlocked()) {
                                ContentByServicesLoader loader = new ContentByServicesLoader(getContext(), mCostData, new ServicesUpdatedEvent.Callback() {
                                    @Override
                                    public void onResult(boolean succeeded, String message) {
                                        if (succeeded) {
                                            // On success the chosen variant is marked active and
                                            // shown alone, so the button then reflects just this
                                            // one variant.
                                            mCostData.setActive(true);
                                            updatePayButton(mCostData);
                                        } else {
                                            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, message);
                                        }
                                    }
                                });
                                loader.execute();
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onOperationNotAllowed() {

                }
            });
        }
    }

    private boolean isAccountBlocked() {
        boolean isBlocked = false;
        // Only the BLOCKED state counts as blocked; every other state lets the operation go on.
        if(MetaDataManager.Companion.getServiceAccount().getServiceAccountState() == ServiceAccountState.BLOCKED) {
            isBlocked = true;
        }
        if(isBlocked) {
            // Reports the block through the subclass's error-dialog handler before returning true.
            onShowErrorDialogSelected(new ErrorDialogEvent(mContext.getString(R.string.message_account_is_partial_blocked)));
        }
        return isBlocked;
    }

    private void startPaidMovie() {
        mMovieRuleId = mCostData.getRuleId();
        // Disables the button while the intro-view flow starts; the state posted is the one set in
        // onOperationAllowed just before.
        changeVisibilityOfPayButton(false);

        BusProvider.getInstanceBus().post(new StartIntroViewEvent(
                mIntroViewVodState,
                mMovieRuleId,
                mCostData.getPurchaseOfferId()));
    }

    public void onPurchaseError(PurchaseErrorEvent event) {
        DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
        // Rule 0 does nothing. Rule 2 shows the configured payment text and image. Rule 1 opens
        // the TVOD form only in the MEDIANET variant and only for a not-enough-money error.
        if(paymentSettings.paymentRule == 0) {

        } else if(paymentSettings.paymentRule == 2) {
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
        } else if (paymentSettings.paymentRule == 1){
            if(BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && event.isNotEnoughMoneyError()) {
                MedianetAuthorizationWebFormActivity.Companion.showSubscriptionFormTVOD(mContext, null);
            }
        }
    }

    /**
     * Implemented by subclasses; isAccountBlocked calls it with the partially-blocked-account
     * message.
     */
    public abstract void onShowErrorDialogSelected(ErrorDialogEvent event);

}
