/*
 * Builds the tablet screen for one movie or series: a player preview at the top, then screenshots
 * and a row of recommendations in a scrolling panel. On start, onActivityCreated either asks the
 * media-position loader whether to offer resuming, or goes straight to restartMovieLoader. The
 * movie-with-DRM result feeds setMovieParams, which fills the screenshots, applies DRM data and
 * restarts the recommendation loader served by this fragment's own onCreateLoader and
 * onLoadFinished. Playback always goes through controlLimeMoviePlayer. The mMovie* fields are
 * shared state: bus events such as SelectedMovieEvent rewrite them, and later loader callbacks and
 * lifecycle restarts read them back.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ctrlplusz.anytextview.AnyTextView
import com.squareup.otto.Subscribe

import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.BuyContentEvent
import tv.caldalin.android.lime.mobile.event.BuySuccessPlayerResume
import tv.caldalin.android.lime.mobile.event.CancelIntroViewEvent
import tv.caldalin.android.lime.mobile.event.SelectedMovieEvent
import tv.caldalin.android.lime.mobile.event.StartIntroViewEvent
import tv.caldalin.android.lime.mobile.event.StopPlayerEvent
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdLoader
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdWithDrmLoader
import tv.caldalin.android.lime.mobile.loaders.async.MovieSimilarContentLoader
import tv.caldalin.android.lime.mobile.loaders.async.tasks.SearchSerialsBySeasonIdLoader
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.model.MetaContentState
import tv.caldalin.android.lime.mobile.player.ControlLimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.ui.adapter.MoviesAdapter
import tv.caldalin.android.lime.mobile.ui.adapter.ScreenshotsAdapter
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils
import tv.caldalin.android.sdk.internal.utils.DateUtils
import tv.caldalin.android.smartplayer.model.DRMParams
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.Player

/**
 * A list-loader fragment whose list is the recommendations. It is also the callback for
 * external-display checks, key and item clicks, intro purchase requests, slide offsets (through
 * showPlayer) and coroutines on the main thread.
 */
class MovieItemPlayFragment : BaseListLoaderFragment<List<MetaContentDomain>>(IFrame.TABLET_CONTENT), ExternalDisplayManager.ExternalDisplayPeriodicallyChecker,
    View.OnKeyListener, AdapterView.OnItemClickListener, IntroViewVodUtils.ISendBuyEvent, OnMoveAndResizeCallback, CoroutineScope {

    /**
     * Argument keys shared by newInstance (writer) and onCreate (reader), plus one flag kept
     * across instances.
     */
    companion object {
        private const val ARGS_MOVIE_ITEM = "args_movie_item"
        private const val ARGS_MOVIE_ID = "args_movie_id"
        private const val ARGS_PROVIDER_ID = "args_prov_id"
        private const val ARGS_MOVIE_NAME = "args_movie_name"
        private const val ARGS_MOVIE_URL = "args_movie_url"
        private const val ARGS_MOVIE_URL_TR = "args_movie_url_tr"
        private const val ARGS_MOVIE_GENRES_IDS = "args_movie_genres_ids"
        private const val ARGS_MOVIE_PURCHASED = "args_movie_purchased"
        private const val ARGS_MOVIE_DURATION = "args_movie_duration"
        private const val ARGS_MOVIE_PROGRESS = "args_movie_progress"
        private const val ARGS_MOVIE_LOGO = "args_movie_logo"
        private const val ARGS_START_PLAY_CONTENT = "args_play_content"
        private const val ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"
        private const val ARGS_SEASON = "args_season"
        /**
         * Lives in the companion object, so it is shared by every instance of this fragment in the
         * process. The eventDisableContent observer sets it, and from then on startUrlCallback
         * stops each new playback and shows the device-limit message.
         */
        private var banPlaying = false

        /**
         * Packs the launch values into the arguments Bundle. Nullable numbers and flags are
         * written only when present, so onCreate reads them back as 0 or false. For example,
         * seasonID = null leaves ARGS_SEASON unset and mSeasonId becomes 0.
         */
        fun newInstance(
            movieId: Long,
            mProviderId: Long?,
            movieName: String?,
            movieUrl: String?,
            movieUrlTr: String?,
            genresIds: String?,
            purchased: Boolean?,
            duration: Long?,
            logo: String?,
            startPlayContent: Boolean?,
            progress: Int?,
            seasonID: Long?,
            fromContinueWatching: Boolean = false
        ): BaseFragment {
            val f = MovieItemPlayFragment()
            val args = Bundle()
            args.putLong(ARGS_MOVIE_ID, movieId)
            // A missing season key later tells onActivityCreated and setMovieParams that this is a
            // plain movie, not a season.
            seasonID?.let{
                args.putLong(ARGS_SEASON, it)
            }
            mProviderId?.let {
                args.putLong(ARGS_PROVIDER_ID, it)
            }
            args.putString(ARGS_MOVIE_NAME, movieName)
            args.putString(ARGS_MOVIE_URL, movieUrl)
            args.putString(ARGS_MOVIE_URL_TR, movieUrlTr)
            args.putString(ARGS_MOVIE_GENRES_IDS, genresIds)
            purchased?.let{ args.putBoolean(ARGS_MOVIE_PURCHASED, it) }
            duration?.let{ args.putLong(ARGS_MOVIE_DURATION, it) }
            progress?.let{ args.putInt(ARGS_MOVIE_PROGRESS, it) }
            args.putString(ARGS_MOVIE_LOGO, logo)
            startPlayContent?.let{ args.putBoolean(ARGS_START_PLAY_CONTENT, it) }
            // Always written, unlike the nullable flags above, so onCreate's explicit default only
            // applies to bundles built elsewhere.
            args.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)
            f.arguments = args
            return f
        }
    }

    private var mMovieId: Long = 0
    private var mProviderId: Long = 0
    /**
     * Zero means no season. A positive value skips the resume dialog, hides screenshots and
     * switches the recommendations to the season loader.
     */
    var mSeasonId: Long = 0
    private var mMovieName: String? = null
    private var mMovieUrl: String? = null
    private var mMovieUrlTr: String? = null
    private var mMovieGenres: String? = null
    /**
     * Nullable but unwrapped with !! everywhere. onCreate sets it from a getBoolean, and
     * setMovieParams only ever turns it from false to true.
     */
    private var mMoviePurchased: Boolean? = false
    private var mMovieDuration: Long = 0
    /**
     * Start offset passed to the player. The reconnect receiver overwrites it with the position
     * from the broadcast, and the recommendation clicks reset it to 0.
     */
    var mMovieProgress: Int = 0
    private var mMovieLogo: String? = null
    /**
     * The initial value is replaced in onCreate by ARGS_START_PLAY_CONTENT. When that is true,
     * restartMovieLoader routes playback through onSelectRecomMovie instead of startFirstUrl.
     */
    private var mPlayFromRecomend: Boolean? = mMoviePurchased
    private lateinit var externalDisplayManager: ExternalDisplayManager
    /**
     * Set while an external display is reported connected; startUrlCallback then stops any
     * playback that has just started.
     */
    private var mDisablePlayerOnExternalDisplay: Boolean = false
    private var callback: Player.Callback? = null
    private var mMovieScreenFetcher: IconFetcher? = null
    /**
     * Distinct IDs on the activity's support loader manager, so each restartLoader call replaces
     * only its own pending load.
     */
    private val ID_LOADER_MOVIE = 81257
    private val ID_LOADER_MOVIE_WITH_DRM = 87662
    private val ID_LOADER_MEDIA_POSITION = 87665
    private val TAG = "ControlPlayerData"
    /**
     * Wall-clock time with milliseconds, used only to log when the first frame appears.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss, SSS")


    // rule id
    private var mRuleId: Long = 0

    // intro view logic
    private var mIntroState: IntroViewVodUtils.IntroViewVodState? = null
    /**
     * Becomes true once the free path starts, a purchase is requested or a purchase succeeds.
     * onResume uses it to decide whether to restart the intro message thread.
     */
    private var introIsFinished = false
    /**
     * Set by the OK click of the intro dialog and cleared by cancel, close, or picking a
     * recommendation while already purchased.
     */
    private var introStarted = false
    private var introMessageThread: IntroViewVodUtils.IntroViewMessageThread? = null


    private var slidingLayout: NestedScrollView? = null
    /**
     * True while the panel is scrolled past the showPlayer threshold, so the player is hidden. It
     * is passed on to startNewUrl calls.
     */
    private var mSwitcherOn = false
    /**
     * Cached copy of the player's shown state. onPause reads it to decide whether to save and
     * later restart playback.
     */
    private var playerShow = false
    private var recomMoviesContainer: LinearLayout? = null
    private var screenshotsMoviesContainer: LinearLayout? = null
    private var gvScreenshotsMovies: RecyclerView? = null
    private var gvRecomMovies: RecyclerView? = null
    private var mDragView: LinearLayout? = null

    private var bgPlayer: LinearLayout? = null
    private var tvTitle: TextView? = null

    private var controlLimeMoviePlayer: ControlLimeMoviePlayer? = null

    /**
     * Snapshot of the message thread's isLastEtap taken in onPause, so onResume can rebuild the
     * thread with the same flag.
     */
    private var needRestartIntroThreadOnLastEtap = false

    private var purchaseOfferId: Long = 0


    // movie loader listener
    private var movieLoaderListener: LoaderManager.LoaderCallbacks<MetaContentDomain>? = null
    /**
     * Player seek position saved in onPause while the player is shown, and replayed by onResume.
     */
    private var progressMovie: Int = 0
    private var fromContinueWatching: Boolean = false
    /**
     * Set in onPause when a shown player is torn down; onResume clears it and restarts the URL at
     * progressMovie.
     */
    private var playerStop: Boolean = false
    /**
     * When onPause returns early in picture-in-picture, the receiver and display checker stay
     * registered. This flag makes onDestroy unregister them instead.
     */
    private var pausedInPictureInPicture: Boolean = false

    /**
     * Runs after a URL start and checks the two blocking conditions on the freshly shown player.
     * If an external display is connected or the device limit was hit, it stops the player, hides
     * it and tells the user why. The scroll to the top comes first, so the preview is in view when
     * the decision is made.
     */
    private val startUrlCallback = ControlZalaMoviePlayer.StartUrlCallback {
        playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown
        slidingLayout!!.scrollTo(0, 0)
        if (playerShow) {
            if (mDisablePlayerOnExternalDisplay) {
                LimeMoviePlayer.getInstance(mContext).stop()
                controlLimeMoviePlayer!!.hidePlayer()
                playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_when_external_display_connected))
            }
            if(banPlaying) {
                LimeMoviePlayer.getInstance(mContext).stop()
                controlLimeMoviePlayer!!.hidePlayer()
                playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices))
            }
        }
    }

    /**
     * Registered in onResume. After the connection returns, it restarts the current URL at the
     * broadcast position, unless the player is already playing again.
     */
    private val restartPlayerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null && action == ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER) {
                val player = LimeMoviePlayer.getInstance(mContext) as LimeMoviePlayer
                if (player.isPlaying) {
                    return
                }
                slidingLayout!!.smoothScrollTo(0,0)
                // Defaults to 0 when the extra is missing, so playback then restarts from the
                // beginning.
                mMovieProgress = intent.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION, 0)
                controlLimeMoviePlayer!!.startNewUrl(
                    mMovieUrl,
                    mMovieUrlTr,
                    mMovieId,
                    mMovieLogo,
                    mMovieName,
                    mMovieProgress,
                    true,
                    mMovieDuration,
                    mSwitcherOn,
                    mProviderId
                )
            }
        }
    }

    /**
     * Main-thread dispatcher under parentJob. The getter reads parentJob only when called, so
     * declaring the field below it is fine, and onDestroyView cancels the whole scope.
     */
    override val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    private val parentJob: CompletableJob = Job()

    /**
     * Loads the saved position for mMovieId and decides between resuming through a dialog and
     * starting normally through restartMovieLoader.
     */
    val loaderMediaPosition = object : LoaderManager.LoaderCallbacks<List<MediaPositionDomain?>?> {

        override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<List<MediaPositionDomain?>?> {
            return MediaPositionsLoader(mContext, mMovieId)
        }

        override fun onLoadFinished(loader: Loader<List<MediaPositionDomain?>?>, data: List<MediaPositionDomain?>?) {
            // The callback can arrive after the host is gone, in which case nothing is started.
            if (mContext == null) {
                return
            }
            // Dropped at once so this result is handled a single time; restartMediaPositionLoader
            // creates a fresh loader when needed.
            mContext.supportLoaderManager.destroyLoader(ID_LOADER_MEDIA_POSITION)
            if (data != null && data.isNotEmpty() && data[0] != null) {
                val mediaPosition: MediaPositionDomain = data[0]!!
                // The stored value is scaled by 1000 and kept in a mutable holder handed to the
                // dialog listener. For example, a value of 8 gives 8000, and 8000 − 10000 ≤ 0
                // skips the dialog. A value of 125 gives 125000, so the dialog is shown.
                val progress = AtomicReference<Long?>(mediaPosition.value * 1000)
                Log.d(TAG, "progress: ${progress.get()}")
                if (progress.get()!!.minus(10 * 1000) <= 0) {
                    restartMovieLoader()
                    return
                }

                // The dialog text uses the unscaled stored value, while the threshold check above
                // used the scaled one.
                val hms = DateUtils.formatHoursMinutesSecondsRelative(mediaPosition.value)
                val d: ADialog = AlertDialogFragment.newInstanceTwoButtons(
                    getString(R.string.dialog_title_alert),
                    getString(R.string.dialog_text_play_from_saved_pos, hms),
                    ResumeMovieDialogListener(this@MovieItemPlayFragment, progress),
                    getString(R.string.btn_yes),
                    getString(R.string.btn_no_from_beginning)
                )
                mContext.showMessageDialog(d)
            } else {
                restartMovieLoader()
            }
        }

        override fun onLoaderReset(loader: Loader<List<MediaPositionDomain?>?>) {}
    }

    /**
     * Loads the movie with its DRM tokens, applies them and starts playback from mMovieProgress.
     * It is used at startup and when the resume dialog's answer, handled by
     * ResumeMovieDialogListener, needs it.
     */
    fun restartMovieLoader() {
        val movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentState> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentState> {
                return MovieByIdWithDrmLoader(mContext, mMovieId)
            }

            override fun onLoadFinished(loader: Loader<MetaContentState>, data: MetaContentState) {
                // The fragment may have been detached while loading; the body touches views and
                // resources, so it runs only while the fragment is attached.
                if (isAdded) {
                    mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE_WITH_DRM)
                    setMovieParams(data)
                    // Passing false as fromRecommended keeps the purchased flag in
                    // onSelectRecomMovie, which reloads the movie and starts it with startNewUrl.
                    if (mPlayFromRecomend!!) {
                        onSelectRecomMovie(
                            SelectedMovieEvent(
                                mMovieId,
                                data.content.isSerial,
                                mMovieName,
                                mMovieUrl,
                                mMovieUrlTr,
                                mMovieGenres,
                                mMoviePurchased,
                                mMovieLogo,
                                false,
                                mMovieProgress,
                                fromContinueWatching
                            )
                        )
                    } else {
                        // The default first start passes startUrlCallback, so the external-display
                        // and device-limit checks run on this start as well.
                        controlLimeMoviePlayer!!.startFirstUrl(
                            mMovieUrl,
                            mMovieUrlTr,
                            mMovieId,
                            mMovieName,
                            data.content.metaContent.description,
                            mMovieLogo,
                            mMovieProgress,
                            mMoviePurchased!!,
                            mMovieDuration,
                            mProviderId,
                            startUrlCallback
                        )
                    }
                    // Gives the background strip the player's preview height, so the content below
                    // starts under the overlaid player view.
                    bgPlayer?.setLayoutParams(
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LimeMoviePlayer.getInstance(mContext).playerScreenUtils.getPreviewHeight(1)
                        )
                    )
                    bgPlayer?.requestLayout()
                    slidingLayout!!.scrollTo(0, 0)
                }
            }

            override fun onLoaderReset(loader: Loader<MetaContentState>) {}
        }
        // mContext may still be null if this runs before onCreateView fills it in; then no load is
        // started.
        if (mContext != null) {
            mContext.supportLoaderManager.restartLoader(ID_LOADER_MOVIE_WITH_DRM, null, movieLoaderListener)
        }
    }

    private fun restartMediaPositionLoader() {
        mContext.supportLoaderManager.restartLoader(ID_LOADER_MEDIA_POSITION, null, loaderMediaPosition)
    }

    /**
     * Copies the arguments into fields. Keys newInstance skipped come back as 0 or false, and
     * missing strings come back as null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMovieId = arguments!!.getLong(ARGS_MOVIE_ID)
        mProviderId = arguments!!.getLong(ARGS_PROVIDER_ID)
        mSeasonId = arguments!!.getLong(ARGS_SEASON)
        mMovieName = arguments!!.getString(ARGS_MOVIE_NAME)
        mMovieUrl = arguments!!.getString(ARGS_MOVIE_URL)
        mMovieUrlTr = arguments!!.getString(ARGS_MOVIE_URL_TR)
        mMovieGenres = arguments!!.getString(ARGS_MOVIE_GENRES_IDS)
        mMoviePurchased = arguments!!.getBoolean(ARGS_MOVIE_PURCHASED)
        mMovieDuration = arguments!!.getLong(ARGS_MOVIE_DURATION)
        mMovieProgress = arguments!!.getInt(ARGS_MOVIE_PROGRESS)
        mMovieLogo = arguments!!.getString(ARGS_MOVIE_LOGO)
        mPlayFromRecomend = arguments!!.getBoolean(ARGS_START_PLAY_CONTENT)
        mResStringTitle = mMovieName
        fromContinueWatching = arguments!!.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)
        externalDisplayManager = ExternalDisplayManager(mContext)
    }

    /**
     * Inflates the layout and caches the views. mContext is filled from the activity if the base
     * class has not set it yet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (mContext == null) {
            mContext = activity as ABaseActivity
        }
        val rootLayout =
            inflater.inflate(R.layout.fragment_tablet_content_movie_item_play, container, false)
        // The player view belongs to the tablet activity, not to this layout. Its horizontal
        // offset is reset so the preview sits in place.
        val plView = mContextCaster.castTablet().findViewById<View>(R.id.media_player)
        slidingLayout = rootLayout.findViewById(R.id.slidingUpPanelLayout) as NestedScrollView?
        screenshotsMoviesContainer = rootLayout.findViewById(R.id.screenshotsMoviesContainer) as LinearLayout?
        gvScreenshotsMovies = rootLayout.findViewById(R.id.gvScreenshotsMovies) as RecyclerView?
        gvRecomMovies = rootLayout.findViewById(R.id.gvRecomMovies) as RecyclerView?
        mDragView = rootLayout.findViewById(R.id.dragView) as LinearLayout?
        tvTitle = rootLayout.findViewById(R.id.tvTitle) as AnyTextView?
        bgPlayer = rootLayout.findViewById(R.id.bgPlayer) as LinearLayout?
        recomMoviesContainer = rootLayout.findViewById(R.id.recomMoviesContainer) as LinearLayout?
        plView.translationX = 0f
        return rootLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initScreenParams()
        // The offset is scrollY / 100. For example, scrollY 31 gives 0.31, which is above 0.3, so
        // the player hides; scrolling back to 30 or less shows it again.
        slidingLayout!!.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            showPlayer(scrollY / 100.0f)
        })
        controlLimeMoviePlayer = ControlLimeMoviePlayer(activity)
        // Position reporting starts locked and is unlocked only on paths where the content is free
        // or purchased.
        controlLimeMoviePlayer!!.lockMediaPositionsSender()
        controlLimeMoviePlayer!!.toPreviewSize()
        // Known progress, a continue-watching launch or a season all skip the saved-position
        // check. Only a plain movie with no progress asks about resuming.
        if (mMovieProgress > 0 || fromContinueWatching) {
            restartMovieLoader()
        } else {
            if(mSeasonId > 0) {
                restartMovieLoader()
            }else {
                restartMediaPositionLoader()
            }
        }

        // Tied to the view lifecycle, so it stops observing after onDestroyView. It sets the
        // shared ban before stopping, so later starts are blocked too.
        NotificationManager.getInstance(mContext).eventDisableContent.observe(viewLifecycleOwner, Observer {
            banPlaying = true
            LimeMoviePlayer.getInstance(mContext).stop()
            controlLimeMoviePlayer!!.hidePlayer()
            playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices))
        })
    }

    /**
     * Called by ExternalDisplayManager while the checker is registered between onResume and
     * onPause. Connecting stops a shown player at once, and the flag also blocks later starts
     * through startUrlCallback.
     */
    override fun onExternalDisplayCheckState(connected: Boolean) {
        val player: LimeMoviePlayer = LimeMoviePlayer.getInstance(mContext) as LimeMoviePlayer
        if (connected) {
            mDisablePlayerOnExternalDisplay = true
            if (player.isPlayerShown) {
                player.stop()
                controlLimeMoviePlayer!!.hidePlayer()
                mContext.showMessage(
                    EMessageType.MESSAGE_WITH_TEXT,
                    getString(R.string.error_playback_when_external_display_connected)
                )
            }
        } else {
            mDisablePlayerOnExternalDisplay = false
        }
    }

    override fun onResume() {
        super.onResume()
        pausedInPictureInPicture = false
        // Paired with the unregister in onPause, or in onDestroy after a picture-in-picture pause.
        context!!.registerReceiver(restartPlayerReceiver, IntentFilter(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER))
        externalDisplayManager.registerPeriodicallyChecker(this)
        controlLimeMoviePlayer!!.onResume()
        if (playerShow) {
            val player: LimeMoviePlayer = LimeMoviePlayer.getInstance(mContext) as LimeMoviePlayer
            // Re-syncs the player with the panel: scrolled to within 4 px of the top shows it,
            // anything further hides it.
            if (!player.isPlayerShown && slidingLayout!!.scrollY <= 4) {
                player.showPlayer()
            } else if (player.isPlayerShown && slidingLayout!!.scrollY > 4) {
                player.hidePlayer()
            }
        }
        // Restarts the playback that onPause tore down, at the saved position.
        if(playerStop) {
            playerStop = false
            controlLimeMoviePlayer!!.startNewUrl(
                mMovieUrl,
                mMovieUrlTr,
                mMovieId,
                mMovieLogo,
                mMovieName,
                progressMovie,
                true,
                mMovieDuration,
                mSwitcherOn,
                mProviderId
            )
        }

        // A purchased intro needs nothing more. Otherwise an intro that started but has not
        // finished gets its message thread rebuilt, with the last-stage flag if onPause recorded
        // one.
        mIntroState?.let {
            // intro vod state handle
            if (it == IntroViewVodUtils.IntroViewVodState.STATE_PURCHASED) return
            if(introStarted && needRestartIntroThreadOnLastEtap && !introIsFinished) {
                startThread(it, true)
            }else if(introStarted && !introIsFinished) {
                startThread(it)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // keep everything running while in picture-in-picture mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.isInPictureInPictureMode) {
            pausedInPictureInPicture = true
            return
        }
        // Reached only outside picture-in-picture. It undoes onResume's registrations and marks a
        // shown player for restart.
        context!!.unregisterReceiver(restartPlayerReceiver)
        externalDisplayManager.unregisterPeriodicallyChecker()
        controlLimeMoviePlayer!!.onPause()
        if(playerShow) {
            // Saved here because the player is paused just above; onResume restarts from this seek
            // value.
            playerStop = true
            progressMovie = LimeMoviePlayer.getInstance(mContext).seek
        }

        // Captured before the thread stops, since a new thread is built in onResume rather than
        // the old one resumed.
        if(introMessageThread != null) {
            needRestartIntroThreadOnLastEtap = introMessageThread!!.isLastEtap
        }
        stopThread()
    }

    override fun onFragmentBack() {
        super.onFragmentBack()
    }

    override fun onStop() {
        super.onStop()
        controlLimeMoviePlayer!!.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels every coroutine started in this fragment's scope; the job is not recreated, so
        // the scope stays cancelled afterwards.
        parentJob.cancel()
        controlLimeMoviePlayer!!.removeLogo()
        mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registrations left in place when the last pause happened in
        // picture-in-picture.
        if (pausedInPictureInPicture) {
            pausedInPictureInPicture = false
            context?.unregisterReceiver(restartPlayerReceiver)
            externalDisplayManager.unregisterPeriodicallyChecker()
        }
        controlLimeMoviePlayer?.onDestroy()
        loaderManager.destroyLoader(mCustomRandomIdLoader)
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key handling is passed to the player controller, whose answer tells Android whether the
        // key was used.
        return controlLimeMoviePlayer!!.onKeyController(v, keyCode, event)
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        // Leaving the screen pauses and hides the shared player; onFragmentUpdateData shows it
        // again.
        controlLimeMoviePlayer!!.pause()
        controlLimeMoviePlayer!!.hidePlayer()
    }



    override fun onFragmentUpdateData() {
        super.onFragmentUpdateData()
        controlLimeMoviePlayer!!.showPlayer()
    }




    @Subscribe
    fun onStartIntroViewEvent(event: StartIntroViewEvent) {
        // Stores the rule, purchase offer and state for the purchase event and for onResume.
        mIntroState = event.mIntroViewVodState
        mRuleId = event.mRuleId
        purchaseOfferId = event.purchaseOfferId
        // Only the free state plays: it unlocks position reporting and restarts the URL from 0.
        // Every other state goes straight to a purchase request.
        when(event.mIntroViewVodState) {
            IntroViewVodUtils.IntroViewVodState.STATE_FREE -> {
                introIsFinished = true
                controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                controlLimeMoviePlayer!!.startNewUrl(
                    mMovieUrl,
                    mMovieUrlTr,
                    mMovieId,
                    mMovieLogo,
                    mMovieName,
                    0,
                    true,
                    mMovieDuration,
                    mSwitcherOn,
                    mProviderId
                )
            }

            else -> {
                sendBuy()
            }
        }
    }

    private fun stopPlayAsPossible() {
        Handler().postDelayed({
            controlLimeMoviePlayer!!.pause()
        }, 500)
    }

    private fun startIntroLogic(message: String, event: StartIntroViewEvent) {
        mContext.showDialog(AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert), message, object: ADialog.ABtnListener() {
            override fun doOkClick() {
                introStarted = true
                controlLimeMoviePlayer!!.lockMediaPositionsSender()
                controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr, mMovieId, mMovieLogo, mMovieName, 0, true, mMovieDuration, mSwitcherOn, mProviderId)
                controlLimeMoviePlayer!!.setCanSeek(false)
                startMessageThread(event.mIntroViewVodState)
            }

            override fun doCancelClick() {
                introStarted = false
                controlLimeMoviePlayer!!.resume()
                BusProvider.getInstanceBus().post(CancelIntroViewEvent())
            }

            override fun doCloseClick() {
                introStarted = false
                controlLimeMoviePlayer!!.resume()
                BusProvider.getInstanceBus().post(CancelIntroViewEvent())
            }

        }))
    }

    private fun startMessageThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        stopThread()
        startThread(introViewVodState)
    }

    private fun stopThread() {
        // Safe to call with no thread yet; onPause relies on this.
        introMessageThread?.stopHandler()
    }

    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState, lastEtap: Boolean) {
        // Replaces the thread reference without stopping the old one, so callers stop it first
        // when one may be running.
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext, introViewVodState, this, controlLimeMoviePlayer, lastEtap)
        introMessageThread!!.start()
    }

    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext, introViewVodState, this, controlLimeMoviePlayer)
        introMessageThread!!.start()
    }

    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<List<MetaContentDomain>> {
        // first variant recommendation for serial or film
        val seasonId = args?.getLong("seasonId", 0) ?: 0
        // setMovieParams sends seasonId. A positive ID loads the other series of that season,
        // otherwise similar content for mMovieId, and the title changes to match.
        if (seasonId != 0L) {
            tvTitle?.text = context?.resources?.getString(R.string.serial_play_recom) ?: ""
            return SearchSerialsBySeasonIdLoader(context, seasonId)
        } else {
            tvTitle!!.text = context!!.resources.getString(R.string.movie_play_recom)
            // second variant recomendation for serial or film
            val genres = args?.getString("recom", "")
            // Picks similar content by mMovieId alone; the genres read above are not passed on.
            return MovieSimilarContentLoader(mContext, mMovieId)
        }
    }

    override fun initViews(idLoader: Int, data: List<MetaContentDomain>?) {
        super.initViews(idLoader, data)
        // Built once per fragment. When the first image arrives, it ends the click-to-play time
        // metric and, if that metric was finished, starts the spy reporting.
        if(callback == null) {
            callback = Player.Callback { firstImage, position ->
                Log.d(TAG, "Время появления изображения: ${dateFormat.format(System.currentTimeMillis())} ms")
                if (BaseApp.getInstance().timeMetricsManager.finishEvent(
                        TimeMetricsManager.Event.CLICK_ON_ITEM,
                        TAG,
                        "Время запуска контента: ",
                        firstImage,
                        position
                    )
                ) { controlLimeMoviePlayer!!.startAddOttSpy() }
            }
            controlLimeMoviePlayer?.isShowLoadingBlock(callback!!)
        }
    }


    private fun calculateColumns(context: Context, itemWidth: Int, delta: Int): Int {
        val padding = resources.getDimensionPixelOffset(R.dimen.padding_8dp)
        return (mDragView!!.measuredWidth - padding * 2) / (itemWidth + delta * 2)
    }

    override fun onLoadFinished(loader: Loader<List<MetaContentDomain>>, data: List<MetaContentDomain>?) {
        super.onLoadFinished(loader, data)
        // An empty or missing list hides the whole recommendations block.
        if (isAdded && data != null && !data.isEmpty()) {
            recomMoviesContainer?.visibility = View.VISIBLE
            val itemSize = resources.getDimensionPixelOffset(R.dimen.content_image_size_movie_width)
            val padding = resources.getDimensionPixelOffset(R.dimen.padding_8dp)
            gvRecomMovies?.layoutManager =
                LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
            // Relies on initScreenParams having built the fetcher in onActivityCreated, before any
            // loader could finish.
            val adapter = MoviesAdapter(mContext, mData as List<MetaContentDomain>, mMovieScreenFetcher!!, object : MoviesAdapter.OnItemClickCallback{
                override fun onClick(movieDomain: MetaContentDomain) {
                    // A recommendation always starts fresh, with progress 0 and no
                    // continue-watching state.
                    fromContinueWatching = false
                    mMovieProgress = 0
                    val movieR = movieDomain.metaContent

                    // The event is marked as coming from the recommendations, so
                    // onSelectRecomMovie drops its purchased flag for position reporting.
                    BusProvider.getInstanceBus().post(
                        SelectedMovieEvent(
                            movieR.id!!,
                            movieDomain.isSerial,
                            movieR.name,
                            movieDomain.filmUrl,
                            movieDomain.trailerUrl,
                            movieDomain.genresIds,
                            movieDomain.isPurchased,
                            movieDomain.logo,
                            true,
                            mMovieProgress,
                            fromContinueWatching
                        )
                    )
                    slidingLayout!!.scrollTo(0, 0)
                }
            }, this)
            gvRecomMovies?.adapter = adapter
            gvRecomMovies?.setNestedScrollingEnabled(false)
        } else {
            // Also clears the loading indicator, since there is no list to fill the space.
            recomMoviesContainer?.visibility = View.GONE
            hideLoadingBlock()
        }
    }


    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        slidingLayout?.scrollTo(0, 0)
        // Same event as the adapter click, but it keeps the current progress and continue-watching
        // values.
        val movieR: MetaContentDomain = parent.getItemAtPosition(position) as MetaContentDomain
        val movie = movieR.metaContent
        BusProvider.getInstanceBus().post(
            SelectedMovieEvent(
                movie.id!!,
                movieR.isSerial,
                movie.name,
                movieR.filmUrl,
                movieR.trailerUrl,
                movieR.genresIds,
                movieR.isPurchased,
                movieR.logo,
                true,
                mMovieProgress,
                fromContinueWatching
            )
        )
    }

    /**
     * Uses only the first token and its first license server. An empty token list leaves the
     * player's DRM settings unchanged.
     */
    private fun setDrmParams(metaContentState: MetaContentState) {
        if (metaContentState.drmToken != null && metaContentState.drmToken.size > 0) {
            val token = metaContentState.drmToken[0]
            if (token != null) {
                var licenseServer = ""
                // Without servers the params carry an empty server string, not null.
                if (token.licenseServers != null && token.licenseServers.size > 0)
                    licenseServer = token.licenseServers[0]
                controlLimeMoviePlayer?.setDrmParams(DRMParams(token.token, licenseServer))
            } else {
                // A null first token clears the DRM settings explicitly.
                controlLimeMoviePlayer?.setDrmParams(null)
            }
        }
    }

    private fun setMovieParams(data: MetaContentState?) {
        // Applies a loaded movie to the screen and then restarts the recommendation loader; with
        // no data it only removes the loading block.
        if (data != null && isAdded) {
            if (data.content != null) {
                Log.i(TAG, "setDrmParams")
                hideLoadingBlock()
                val movieR = data.content
                // The purchase flag only upgrades: a launch that said purchased stays purchased
                // whatever the server returns.
                if (!mMoviePurchased!!)
                    mMoviePurchased = movieR.isPurchased
                mMovieUrlTr = movieR.trailerUrl
                // Screenshots are shown only for a plain movie that has at least one.
                if (mSeasonId == 0L && movieR.metaContent.images != null && movieR.metaContent.images.screenshots.isNotEmpty()) {
                    screenshotsMoviesContainer?.visibility = View.VISIBLE
                    val itemSize = resources.getDimensionPixelOffset(R.dimen.main_content_image_width)
                    val screenshots = movieR.metaContent.images.screenshots
                    gvScreenshotsMovies?.layoutManager =
                        LinearLayoutManager(
                            getContext(),
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    gvScreenshotsMovies?.adapter = ScreenshotsAdapter(mContext, screenshots, initScreenshotParams())
                    gvScreenshotsMovies?.setNestedScrollingEnabled(false)
                } else {
                    screenshotsMoviesContainer!!.visibility = View.GONE
                }
            }
            // Runs before the recommendation restart, so the DRM settings are in place before
            // playback starts in the caller.
            setDrmParams(data)
            val args = Bundle()
            args.putString("recom", data.content.genresIds)
            // check on serial
            val seasonId = arguments?.getLong(ARGS_SEASON)
            // getLong returns 0 for a missing key, so a plain movie sends 0 and onCreateLoader
            // picks similar content.
            seasonId?.let { args.putLong("seasonId", it) }
            // Restarting with the same ID replaces the previous recommendation load when the movie
            // changes.
            mContext.supportLoaderManager.restartLoader(mCustomRandomIdLoader, args, this)
        } else {
            if (isAdded) {
                hideLoadingBlock()
            }
        }
    }

    @Subscribe
    fun onSelectRecomMovie(event: SelectedMovieEvent) {
        controlLimeMoviePlayer!!.removeLogo()
        // Picking a recommendation while already purchased resets the intro state for the new
        // item.
        if(mMoviePurchased!! && event.fromRecommended) {
            introStarted = false
        }
        // True only for a purchased pick that did not come from the recommendations. It decides
        // whether position reporting stays unlocked; the field below still takes the raw flag.
        val moviePurchased = event.moviePurchased && !event.fromRecommended
        mMovieId = event.movieId
        mMovieName = event.movieName
        mMovieUrl = event.movieUrl
        mMovieUrlTr = event.movieUrlTr
        mMovieGenres = event.movieGenres
        mMoviePurchased = event.moviePurchased
        mMovieLogo = event.movieLogo
        // Captured now, so the load callback uses this event's progress even if mMovieProgress
        // changes before it returns.
        var progress = event.movieProgress
        // Stops the current item before the new one loads, so the two are never played together.
        controlLimeMoviePlayer!!.stop()
        val movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentState> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentState> {
                return MovieByIdWithDrmLoader(mContext, mMovieId)
            }

            override fun onLoadFinished(loader: Loader<MetaContentState>, data: MetaContentState) {
                if (!isAdded) {
                    return
                }
                setMovieParams(data)
                // Example: a purchased recommendation (fromRecommended true) starts with reporting
                // unlocked, then locks it because the local flag is false. A purchased pick from
                // restartMovieLoader stays unlocked.
                if (mMoviePurchased!!) {
                    controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                    controlLimeMoviePlayer!!.startNewUrl(
                        mMovieUrl,
                        mMovieUrlTr,
                        mMovieId,
                        mMovieLogo,
                        mMovieName,
                        data.content.metaContent.description,
                        progress,
                        mMoviePurchased!!,
                        mMovieDuration,
                        mSwitcherOn,
                        mProviderId,
                        startUrlCallback
                    )
                    // Locking after startNewUrl means the new item's positions are not saved
                    // unless the pick carried its own purchase.
                    if(!moviePurchased) {
                        controlLimeMoviePlayer!!.lockMediaPositionsSender()
                    }
                } else {
                    // Not purchased after loading: reporting is unlocked only if the local flag
                    // says so, otherwise it is locked before starting.
                    if(moviePurchased) {
                        controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                    }else {
                        controlLimeMoviePlayer!!.lockMediaPositionsSender()
                    }
                    controlLimeMoviePlayer!!.startNewUrl(
                        mMovieUrl,
                        mMovieUrlTr,
                        mMovieId,
                        mMovieLogo,
                        mMovieName,
                        data.content.metaContent.description,
                        progress,
                        mMoviePurchased!!,
                        mMovieDuration,
                        mSwitcherOn,
                        mProviderId,
                        startUrlCallback
                    )
                }
                slidingLayout!!.scrollTo(0, 0)
            }

            override fun onLoaderReset(loader: Loader<MetaContentState>) {}
        }
        // Shares its ID with restartMovieLoader, so switching movies cancels any startup load
        // still pending.
        mContext.supportLoaderManager.restartLoader(ID_LOADER_MOVIE_WITH_DRM, null, movieLoaderListener)
        updateMovieNameInToolbar(mMovieName)
    }

    /**
     * Keeps the base-class title field in step before asking the toolbar to redraw.
     */
    private fun updateMovieNameInToolbar(newMovieName: String?) {
        mResStringTitle = newMovieName
        updateToolbarTitle()
    }

    @Subscribe
    fun onStopPlayerEvent(event: StopPlayerEvent) {
        controlLimeMoviePlayer!!.stop()
    }

    @Subscribe
    fun onBuySuccessPlayerResume(event: BuySuccessPlayerResume) {
        controlLimeMoviePlayer!!.unlockMediaPositionsSender()
        // If the intro was already playing, it just continues; otherwise the movie starts from 0.
        // Seeking is allowed again either way.
        if(introStarted) controlLimeMoviePlayer!!.resume() else {
            controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr, mMovieId, mMovieLogo, mMovieName, 0, true, mMovieDuration, mSwitcherOn, mProviderId)
        }
        controlLimeMoviePlayer!!.setCanSeek(true)
        // Stops intro messages; with introIsFinished set, onResume will not restart them.
        stopThread()
        introIsFinished = true
    }

    override fun sendBuy() {
        // Tries the local content store first and falls back to a network load by ID when the
        // movie is not stored there.
        val movie = MovieDomain.load(mContext.contentResolver, mMovieId)
        if (movie != null) {
            buyContent(movie)
        } else {
            movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentDomain> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentDomain> {
                    return MovieByIdLoader(mContext, mMovieId)
                }

                override fun onLoadFinished(loader: Loader<MetaContentDomain>, movie: MetaContentDomain) {
                    // The loaded item is cast to MovieDomain before buyContent; the loader is
                    // destroyed after use, so it fires only once.
                    buyContent(movie as MovieDomain)
                    mContext.supportLoaderManager.destroyLoader(
                        ID_LOADER_MOVIE
                    )

                }

                override fun onLoaderReset(loader: Loader<MetaContentDomain>) {}
            }
            mContext.supportLoaderManager.restartLoader(
                ID_LOADER_MOVIE,
                null,
                movieLoaderListener!!
            )
        }
    }

    private fun buyContent(movie: MovieDomain?) {
        // Marked finished even when the movie is null, so onResume stops restarting the intro
        // thread.
        introIsFinished = true
        if (movie != null) {
            // Posted on the UI thread because sendBuy can reach here from a loader callback as
            // well as directly.
            mContext.runOnUiThread {
                // With movie details, the Android product ID is sent, and the last flag is true
                // when that ID is non-empty. Without them, an empty ID, the meta-content name and
                // false are sent.
                if (movie.movie != null) {
                    BusProvider.getInstanceBus().post(
                        BuyContentEvent(
                            0,
                            mMovieId,
                            movie.movie.androidId,
                            movie.contentPackageId,
                            mRuleId,
                            movie.movie.name,
                            !TextUtils.isEmpty(movie.movie.androidId),
                            purchaseOfferId
                        )
                    )
                } else {
                    val movieMeta = movie as MetaContentDomain
                    BusProvider.getInstanceBus().post(
                        BuyContentEvent(
                            0,
                            mMovieId,
                            "",
                            movieMeta.contentPackageId,
                            mRuleId,
                            movieMeta.metaContent.name,
                            false,
                            purchaseOfferId
                        )
                    )
                }
            }
        }
    }

    override fun showPlayer(slideOffset: Float) {
        // The player hides only on the first crossing of the threshold, while it shows on every
        // call at or below it. For example, an offset of 0.2 shows it and clears mSwitcherOn.
        if (slideOffset > 0.3 && !mSwitcherOn) {
            mSwitcherOn = true
            LimeMoviePlayer.getInstance(mContext).hidePlayer()
        } else if (slideOffset <= 0.3) {
            if (controlLimeMoviePlayer != null) {
                LimeMoviePlayer.getInstance(mContext).showPlayer()
            }
            mSwitcherOn = false
        }
        // Re-read from the player rather than assumed, because showing can depend on the player's
        // own state.
        playerShow = LimeMoviePlayer.getInstance(mContext).isPlayerShown
    }

    private fun initScreenParams() {
        val resources = resources
        // Builds the cropping image fetcher at recommendation-card size; it must exist before
        // onLoadFinished builds the adapter.
        val width = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val height = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        mMovieScreenFetcher = IconFetcher.buildItemCrop(mContext, width, height)
    }

    private fun initScreenshotParams(): IconFetcher {
        val resources = resources
        // Each call builds a new fetcher at screenshot size for the screenshot adapter.
        val width = resources.getDimensionPixelSize(R.dimen.main_content_image_width)
        val height = resources.getDimensionPixelSize(R.dimen.main_content_image_height)
        return IconFetcher.buildItemCrop(mContext, width, height)
    }
}
