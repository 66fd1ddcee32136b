/*
 * Shows one movie or series episode on a phone screen: it loads the title's details and DRM data,
 * starts playback in the shared player, lists screenshots and similar titles, and runs the
 * paid-intro and purchase flows. Start-up runs through loaders in the activity's loader manager.
 * An optional saved-position lookup comes first, then the movie-with-DRM load, whose result drives
 * setMovieParams, the info child fragment and the similar-content load that this class receives
 * itself. Bus events, a broadcast receiver and an external-display checker can stop, restart or
 * switch content at any time. Lifecycle callbacks pause, hide and restore the player and the intro
 * message thread, using flags such as playerShow, playerStop and introStarted that are kept
 * between calls.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.Unbinder

import com.ctrlplusz.anytextview.AnyTextView
import com.squareup.otto.Subscribe

import java.text.SimpleDateFormat

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.MetaDataManager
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
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.model.MetaContentState
import tv.caldalin.android.lime.mobile.player.ControlLimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.ui.adapter.MoviesAdapter
import tv.caldalin.android.lime.mobile.ui.adapter.ScreenshotsAdapter
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseSerialSeasonsAndSeriesFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils
import tv.caldalin.android.sdk.internal.utils.DateUtils
import tv.caldalin.android.smartplayer.model.DRMParams
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.Player

/**
 * Serves as the loader callbacks for the similar-content list, the external-display listener, the
 * key listener, the intro buy-event sink, the scroll callback for showPlayer, and a coroutine
 * scope on the main dispatcher.
 */
class MovieItemPlayFragment : BaseListLoaderFragment<List<MetaContentDomain>>(IFrame.TABLET_CONTENT),
        ExternalDisplayManager.ExternalDisplayPeriodicallyChecker, View.OnKeyListener,
        IntroViewVodUtils.ISendBuyEvent, OnMoveAndResizeCallback,
        CoroutineScope {
    /**
     * Parent of every coroutine launched in this scope; cancelling it in onDestroyView cancels all
     * of its children at once.
     */
    private val parentJob: CompletableJob = Job()
    override val coroutineContext: kotlin.coroutines.CoroutineContext
        get() = parentJob + Dispatchers.Main

    /**
     * Scrolling container whose vertical offset decides whether the player is visible; scrolling
     * it back to 0 is how the code brings the player into view after each new start.
     */
    private var slidingLayout: NestedScrollView? = null
    private var recomMoviesContainer: LinearLayout? = null
    private var screenshotsMoviesContainer: LinearLayout? = null
    private var gvScreenshotsMovies: RecyclerView? = null
    private var gvRecomMovies: RecyclerView? = null
    private var mDragView: LinearLayout? = null
    private var tvTitle: TextView? = null
    private var bgPlayer: LinearLayout? = null
    /**
     * Created in onActivityCreated and dereferenced with !! in most lifecycle and event methods,
     * so those methods rely on onActivityCreated having run first.
     */
    private var controlLimeMoviePlayer: ControlLimeMoviePlayer? = null
    private lateinit var externalDisplayManager: ExternalDisplayManager
    private var mProviderId: Long = 0
    /**
     * Mirrors the shared player's isPlayerShown. It is refreshed after each start and after
     * external-display or ban stops, and it is read by showPlayer, onResume and onPause.
     */
    private var playerShow = false
    /**
     * Set in onPause when the player was shown, so that onResume restarts the stream at
     * progressMovie; onResume then clears it.
     */
    private var playerStop = false
    /**
     * Seek position read from the shared player in onPause; it is used only for the restart in
     * onResume.
     */
    private var progressMovie = 0
    /**
     * These fields hold the current title's URL, trailer URL, logo, name and genres.
     * setMovieParams and onSelectRecomMovie fill them, and every later restart reuses them.
     */
    private var mMovieUrl: String? = null
    private var mMovieUrlTr: String? = null
    private var mMovieLogo: String? = null
    /**
     * Nullable but read with !!, so it must stay non-null. It starts as false and is overwritten
     * by each selection event and each loaded movie.
     */
    private var mMoviePurchased: Boolean? = false
    private var mMovieName: String? = null
    private var mMovieGenres: String? = null
    private var mMovieId = 0L
    private var unbinder: Unbinder? = null
    /**
     * True while scrolling has hidden the player. It keeps showPlayer from hiding the player twice
     * and is passed to every startNewUrl.
     */
    private var mSwitcherOn = false
    /**
     * Set while the periodic checker reports an external display; startUrlCallback then stops any
     * playback that has just started.
     */
    private var mDisablePlayerOnExternalDisplay = false
    /**
     * Tracks registration because onPause returns early in picture-in-picture mode, which leaves
     * the unregister to onDestroy.
     */
    private var playerReceiverRegistered = false

    /**
     * Start position handed to the movie loaders and to playback, where 0 means the beginning. It
     * comes from the arguments, the saved-position dialog or a reconnect broadcast.
     */
    var mMovieProgress = 0
    /**
     * When true, a finished movie load is replayed through onSelectRecomMovie; when false,
     * playback goes straight to startFirstUrl. getParamsFromBundle defaults it to true when the
     * key is absent.
     */
    private var mStartPlayContentFromRecome: Boolean? = true
    private var mMovieScreenFetcher: IconFetcher? = null
    /**
     * Kept in a field so onDestroyView can drop it; only sendBuy's fallback load sets it.
     */
    private var movieLoaderListener: LoaderManager.LoaderCallbacks<MetaContentDomain>? = null
    private var mMovieDuration: Long = 0

    private var kinopoiskRating: Float = 0f
    private var imdbRating: Float = 0f
    private var rating: Float = 0f
    private var fromContinueWatching = false

    /**
     * Intro state from the last StartIntroViewEvent; onResume skips all intro handling when it is
     * STATE_PURCHASED.
     */
    private var mIntroState: IntroViewVodUtils.IntroViewVodState? = null
    private var introMessageThread: IntroViewVodUtils.IntroViewMessageThread? = null
    /**
     * introStarted, introIsFinished and needRestartIntroThreadOnLastEtap together decide, in
     * onResume, whether the intro message thread restarts and at which stage.
     */
    private var introStarted = false
    private var introIsFinished = false
    private var needRestartIntroThreadOnLastEtap = false

    /**
     * Both ids come from StartIntroViewEvent and are forwarded unchanged in BuyContentEvent.
     */
    private var mRuleId: Long = 0
    private var purchaseOfferId: Long = 0


    /**
     * Written by showPlayFragment from the arguments; setMovieParams reads it for the screenshots
     * and episode steps that follow.
     */
    private var isSerial = false
    private var callback: Player.Callback? = null
    private val TAG = "ControlPlayerData"
    /**
     * Formats wall-clock time as hours, minutes, seconds and milliseconds for the first-frame log
     * line in initViews.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss, SSS")
    /**
     * Built in onCreate, enabled in onStart and disabled in onStop, so sensor callbacks arrive
     * only while the fragment is started.
     */
    private var orientationEventListener: OrientationEventListener? = null


    /**
     * Passed to every start call. After a start it re-reads the shown state and scrolls to the
     * top. If an external display is connected or playing is banned, it stops and hides the player
     * and shows a message. The two checks are independent, so both messages can appear for one
     * start.
     */
    private val startUrlCallback = ControlZalaMoviePlayer.StartUrlCallback {
        playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
        slidingLayout !!.scrollTo(0, 0)

        if (playerShow) {
            if (mDisablePlayerOnExternalDisplay) {
                LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
                controlLimeMoviePlayer!!.hidePlayer()
                playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_when_external_display_connected))
            }

            if (banPlaying) {
                LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
                controlLimeMoviePlayer!!.hidePlayer()
                playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_reached_limit_connected_devices))
            }

        }
    }

    companion object {
        /**
         * Bundle keys shared by the factory methods, getParamsFromBundle, and the broadcast
         * handler that swaps in a whole new arguments bundle.
         */
        private val ARGS_MOVIE_ID = "args_movie_id"
        private val ARGS_PROVIDER_ID = "args_prov_id"
        private val ARGS_MOVIE_NAME = "args_movie_name"
        private val ARGS_MOVIE_URL = "args_movie_url"
        private val ARGS_MOVIE_URL_TR = "args_movie_url_tr"
        private val ARGS_MOVIE_GENRES_IDS = "args_movie_genres_ids"
        private val ARGS_MOVIE_PURCHASED = "args_movie_purchased"
        private val ARGS_MOVIE_DURATION = "args_movie_duration"
        private val ARGS_MOVIE_PROGRESS = "args_movie_progress"
        private val ARGS_MOVIE_LOGO = "args_movie_logo"
        private val ARGS_START_PLAY_CONTENT = "args_play_content"
        private val ARGS_SERIAL_ID = "args_serial_id"
        private val ARGS_MOVIE_YEAR = "args_movie_year"
        private val ARGS_MOVIE_COUNTRY = "args_movie_country"
        private val ARGS_MOVIE_DIRECTOR = "args_movie_director"
        private val ARGS_MOVIE_ACTORS = "args_movie_actors"
        private val ARGS_MOVIE_DESCRIPTION = "args_movie_description"
        private val ARGS_MOVIE_KINOPOISK_RATING = "args_movie_kinopoisk_rating"
        private val ARGS_MOVIE_IMDB_RATING = "args_movie_imdb_rating"
        private val ARGS_MOVIE_RATING = "args_movie_rating"
        private val ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"
        private val ARGS_MOVIE_SEASON_SELECT = "args_movie_season_select"
        private val ARGS_MOVIE_IS_SERIAL = "args_movie_is_serial"
        /**
         * Extra key under which the new-content broadcast carries a complete arguments bundle,
         * such as one built by getBundle.
         */
        val ARGS_BUNDLE_FOR_SERIAL = "args_bundle_for_serial"
        /**
         * Lives in the companion, so every instance of this fragment shares it; it is set when the
         * notification manager's disable-content event fires.
         */
        private var banPlaying = false
        var mSeasonId: Long = 0
        /**
         * Also companion-level. restartMovieLoader sets it to true, and it gates each startNewUrl
         * in onResume and onSelectRecomMovie.
         */
        var mStartPlayOnShow = true
        fun newInstance(movieId: Long, mProviderId: Long?, movieName: String?, movieUrl: String?,
                        movieUrlTr: String?, genresIds: String?, purchased: Boolean?, duration: Long, logo: String?,
                        kinopoiskRating: Float, imdbRating: Float, rating: Float): BaseFragment {
            // Convenience overload that asks for autoplay from position 0, not from
            // continue-watching.
            return newInstance(movieId, mProviderId, movieName, movieUrl, movieUrlTr, genresIds, purchased, duration,
                    logo, startPlayContent = true, progress = 0, kinopoiskRating = kinopoiskRating,
                    imdbRating = imdbRating, rating = rating, fromContinueWatching = false)
        }

        fun newInstance(movieId: Long, mProviderId: Long?, movieName: String?, movieUrl: String?,
                        movieUrlTr: String?, genresIds: String?, purchased: Boolean?, duration: Long, logo: String?,
                        kinopoiskRating: Float, imdbRating: Float, rating: Float, progress: Int, fromContinueWatching: Boolean): BaseFragment {
            // Like the overload above, but passes the caller's progress and continue-watching
            // flag; a positive progress or a true flag makes onActivityCreated skip the
            // saved-position prompt.
            return newInstance(movieId, mProviderId, movieName, movieUrl, movieUrlTr, genresIds, purchased, duration,
                    logo, startPlayContent = true, progress = progress,
                    kinopoiskRating = kinopoiskRating,
                    imdbRating = imdbRating, rating = rating, fromContinueWatching = fromContinueWatching)
        }

        fun newInstance(serialId: Long, episodeId: Long?, serialName: String?, genresIds: String?, logo: String?,
                        year: String?, country: String?, director: String?, actors: String?,
                        description: String?, kinopoiskRating: Float?, imdbRating: Float?,
                        rating: Float?, seasonSelect: Int?, isSerial: Boolean?, purchased: Boolean?, mProviderId: Long?,
                        movieUrl: String?, movieUrlTr: String?, duration: Long?): BaseFragment {
            // Builds the arguments with getBundle, so the serial-oriented keys such as serial id
            // and season selection are present while the start-play and progress keys are not.
            val fragment = MovieItemPlayFragment()
            fragment.arguments = getBundle(serialId, episodeId, serialName, genresIds, logo, year, country,
                    director, actors, description, kinopoiskRating, imdbRating, rating,
                    seasonSelect, isSerial, purchased, mProviderId, movieUrl, movieUrlTr, duration)
            return fragment
        }

        fun newInstanceBySerial(serialId: Long, serialName: String, genresIds: String, logo: String?,
                                year: String, country: String, director: String, actors: String,
                                description: String, kinopoiskRating: Float, imdbRating: Float,
                                rating: Float, seasonSelect: Int, isSerial: Boolean, purchased: Boolean?,
                                mProviderId: Long, movieUrl: String?, movieUrlTr: String?, duration: Long): BaseFragment {
            val fragment = MovieItemPlayFragment()
            // Serial entry point. The episode id is fixed to 0, so the fragment's movie id starts
            // at 0 and the serial id travels under its own key.
            fragment.arguments = getBundle(serialId = serialId, episodeId = 0, serialName = serialName,
                    genresIds = genresIds, logo = logo, year = year, country = country,
                    director = director, actors = actors, description = description,
                    kinopoiskRating = kinopoiskRating, imdbRating = imdbRating,
                    rating = rating, seasonSelect = seasonSelect, isSerial = isSerial,
                    purchased = purchased, mProviderId = mProviderId, movieUrl = movieUrl,
                    movieUrlTr = movieUrlTr, duration = duration)
            return fragment
        }

        fun getBundle(serialId: Long, episodeId: Long?, serialName: String?, genresIds: String?, logo: String?,
                      year: String?, country: String?, director: String?, actors: String?,
                      description: String?, kinopoiskRating: Float?, imdbRating: Float?,
                      rating: Float?, seasonSelect: Int?, isSerial: Boolean?, purchased: Boolean?, mProviderId: Long?,
                      movieUrl: String?, movieUrlTr: String?, duration: Long?): Bundle {
            // Stores the episode id under the movie-id key and the serial id separately. No
            // start-play or progress key is written, so getParamsFromBundle reads true and 0 for
            // them. Null numbers become 0 and null flags become false, except purchased, which is
            // dereferenced with !! and throws on null.
            val args = Bundle()
            args.putLong(ARGS_MOVIE_ID, if (episodeId != null) episodeId else 0)
            args.putString(ARGS_MOVIE_NAME, serialName)
            args.putString(ARGS_MOVIE_GENRES_IDS, genresIds)
            // The caller's purchased value is put under this same key further down, and the later
            // put replaces this one.
            args.putBoolean(ARGS_MOVIE_PURCHASED, true)
            args.putString(ARGS_MOVIE_LOGO, logo)
            args.putLong(ARGS_SERIAL_ID, serialId)
            args.putString(ARGS_MOVIE_YEAR, year)
            args.putString(ARGS_MOVIE_COUNTRY, country)
            args.putString(ARGS_MOVIE_DIRECTOR, director)
            args.putString(ARGS_MOVIE_ACTORS, actors)
            args.putString(ARGS_MOVIE_DESCRIPTION, description)
            args.putFloat(ARGS_MOVIE_KINOPOISK_RATING,
                    if (kinopoiskRating != null) kinopoiskRating else 0f)
            args.putFloat(ARGS_MOVIE_IMDB_RATING, if (imdbRating != null) imdbRating else 0f)
            args.putFloat(ARGS_MOVIE_RATING, if (rating != null) rating else 0f)
            args.putInt(ARGS_MOVIE_SEASON_SELECT, if (seasonSelect != null) seasonSelect else 0)
            args.putBoolean(ARGS_MOVIE_IS_SERIAL, if (isSerial != null) isSerial else false)
            args.putBoolean(ARGS_MOVIE_PURCHASED, purchased!!)
            args.putLong(ARGS_PROVIDER_ID, if (mProviderId != null) mProviderId else 0)
            args.putString(ARGS_MOVIE_URL, movieUrl)
            args.putString(ARGS_MOVIE_URL_TR, movieUrlTr)
            args.putLong(ARGS_MOVIE_DURATION, if (duration != null) duration else 0)
            return args
        }

        @JvmOverloads
        fun newInstance(movieId: Long, mProviderId: Long?, movieName: String?, movieUrl: String?, movieUrlTr: String?,
                        genresIds: String?, purchased: Boolean?, duration: Long?, logo: String?, startPlayContent: Boolean? = true, progress: Int? = 0,
                        kinopoiskRating: Float? = 0f, imdbRating: Float? = 0f, rating: Float? = 0f, fromContinueWatching: Boolean): BaseFragment {
            // Base factory that every movie overload calls. A null startPlayContent is stored as
            // false here, while an absent key is read back as true. purchased must be non-null
            // because of the !!.
            val fragment = MovieItemPlayFragment()
            val args = Bundle()
            args.putLong(ARGS_MOVIE_ID, movieId)
            args.putLong(ARGS_PROVIDER_ID, if (mProviderId != null) mProviderId else 0)
            args.putString(ARGS_MOVIE_NAME, movieName)
            args.putString(ARGS_MOVIE_URL, movieUrl)
            args.putString(ARGS_MOVIE_URL_TR, movieUrlTr)
            args.putString(ARGS_MOVIE_GENRES_IDS, genresIds)
            args.putBoolean(ARGS_MOVIE_PURCHASED, purchased!!)
            args.putLong(ARGS_MOVIE_DURATION, if (duration != null) duration else 0)
            args.putInt(ARGS_MOVIE_PROGRESS, if (progress != null) progress else 0)
            args.putString(ARGS_MOVIE_LOGO, logo)
            args.putBoolean(ARGS_START_PLAY_CONTENT, if (startPlayContent != null) startPlayContent else false)
            args.putFloat(ARGS_MOVIE_KINOPOISK_RATING, if (kinopoiskRating != null) kinopoiskRating else 0f)
            args.putFloat(ARGS_MOVIE_IMDB_RATING, if (imdbRating != null) imdbRating else 0f)
            args.putFloat(ARGS_MOVIE_RATING, if (rating != null) rating else 0f)
            args.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments, which every factory in the companion sets.
        getParamsFromBundle(this.arguments!!)
        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Angles are in degrees. Bands near 0, 360 and 180 count as portrait, and bands
                // near 90 and 270 count as landscape. Angles between the bands, and the unknown
                // value -1, change nothing. For example, 350 gives portrait, 95 gives landscape
                // and 45 gives neither.
                if ((orientation >= 0 && orientation <= 15) || (orientation >= 345 && orientation <= 360) || (orientation >= 170 && orientation <= 190)) {
                    if (MetaDataManager.isAccessToChangeOrientation(mContext))
                        toggleRotation(1)
                } else if ((orientation >= 80 && orientation <= 100) || (orientation >= 260 && orientation <= 280)) {
                    if (MetaDataManager.isAccessToChangeOrientation(mContext) || controlLimeMoviePlayer!!.isFullScreen)
                        toggleRotation(2)
                }
            }
        }
        // Title shown by the base class toolbar; updateMovieNameInToolbar replaces it when another
        // movie is selected.
        mResStringTitle = this.mMovieName
        externalDisplayManager = ExternalDisplayManager(this.mContext)
    }

    /**
     * Reads only the keys kept as fields. The serial flag, serial id and season selection are read
     * from arguments where needed, which is why the new-content broadcast replaces arguments
     * before calling this.
     */
    private fun getParamsFromBundle(args: Bundle) {
        mMovieId = args.getLong(ARGS_MOVIE_ID)
        mProviderId = args.getLong(ARGS_PROVIDER_ID)
        mMovieName = args.getString(ARGS_MOVIE_NAME)
        mMovieProgress = args.getInt(ARGS_MOVIE_PROGRESS)
        mStartPlayContentFromRecome = args.getBoolean(ARGS_START_PLAY_CONTENT, true)
        fromContinueWatching = args.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_phone_content_movie_item_play, container, false)
        // Unbound in onDestroyView; the views below are still looked up by id directly.
        unbinder = ButterKnife.bind(this, view)
        slidingLayout = view.findViewById(R.id.slidingUpPanelLayout)
        screenshotsMoviesContainer = view.findViewById(R.id.screenshotsMoviesContainer)
        gvScreenshotsMovies = view.findViewById(R.id.gvScreenshotsMovies)
        gvRecomMovies = view.findViewById(R.id.gvRecomMovies)
        mDragView = view.findViewById(R.id.dragView)
        tvTitle = view.findViewById<AnyTextView>(R.id.tvTitle)
        bgPlayer = view.findViewById(R.id.bgPlayer)
        recomMoviesContainer = view.findViewById(R.id.recomMoviesContainer)
        // Looks up the player view in the hosting activity's layout and resets its horizontal
        // offset when the view exists.
        val mediaPlayerView = mContextCaster.castTablet().findViewById<View>(R.id.media_player)
        if (mediaPlayerView != null)
            mediaPlayerView.translationX = 0f
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before any similar-content result arrives, since onLoadFinished builds the
        // adapter with mMovieScreenFetcher!!.
        initScreenParams()

        // scrollY / 100 turns pixels into the offset that showPlayer compares with 0.3, so the
        // player hides after more than 30 px of scroll.
        slidingLayout!!.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            showPlayer(scrollY / 100f)
        }

        controlLimeMoviePlayer = ControlLimeMoviePlayer(activity)
        // Media-position reporting starts locked; the selection and purchase paths unlock it once
        // playback of owned content begins.
        controlLimeMoviePlayer!!.lockMediaPositionsSender()
        // Start-up order: an explicit progress or a continue-watching entry goes straight to the
        // movie load. Otherwise a non-serial item first checks its saved position, which may
        // prompt the user, and a serial loads directly.
        if(mMovieProgress > 0 || fromContinueWatching) {
            restartMovieLoader()
        } else {
            if (!arguments!!.getBoolean((ARGS_MOVIE_IS_SERIAL)))
                restartMediaPositionLoader()
            else
                restartMovieLoader()
        }
        // Observed with the view's lifecycle owner. When the notification manager disables
        // content, playing is banned for every instance, the player stops and hides, and the
        // connected-devices message is shown.
        NotificationManager.getInstance(mContext).eventDisableContent.observe(viewLifecycleOwner) {
            banPlaying = true
            LimeMoviePlayer.getInstance(mContext as FragmentActivity).stop()
            controlLimeMoviePlayer!!.hidePlayer()
            playerShow = LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlayerShown
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                    getString(R.string.error_playback_reached_limit_connected_devices))
        }
    }

    /**
     * Handles the saved-position lookup and always ends in restartMovieLoader, either at once or
     * from one of the dialog buttons.
     */
    val loaderMediaPosition: LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> =
        object : LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<MediaPositionDomain>> {
                return MediaPositionsLoader(mContext, mMovieId)
            }

            override fun onLoadFinished(loader: Loader<List<MediaPositionDomain>>, data: List<MediaPositionDomain>?) {
                // Destroys its own loader first, so this result is delivered only once.
                mContext.supportLoaderManager.destroyLoader(ID_LOADER_MEDIA_POSITION)
                if (data != null && !data.isEmpty() && data[0] != null) {
                    val mediaPosition = data[0]
                    val pos = Ref.LongRef()
                    // The stored value is multiplied by 1000 before the 10000 threshold test. A
                    // stored 8 gives 8000, which skips the dialog; 125 gives 125000, which asks
                    // whether to resume.
                    pos.element = mediaPosition.value!! * 1000
                    Log.d(TAG, "progress: ${pos.element}")
                    if (pos.element - 10000 <= 0)
                        restartMovieLoader()
                    else {
                        val formattedTime = DateUtils.formatHoursMinutesSecondsRelative(mediaPosition.value!!)
                        val dialogF = object : ADialog.ABtnListener() {
                            override fun doOkClick() {
                                // Only the yes button carries the saved position into playback; no
                                // keeps mMovieProgress as it was.
                                mMovieProgress = pos.element.toInt()
                                restartMovieLoader()
                            }

                            override fun doCancelClick() {
                                restartMovieLoader()
                            }
                        }
                        val dialog = AlertDialogFragment.newInstanceTwoButtons(
                                getString(R.string.dialog_title_alert),
                                getString(R.string.dialog_text_play_from_saved_pos, formattedTime),
                                dialogF,
                                getString(R.string.btn_yes),
                                getString(R.string.btn_no_from_beginning))
                        mContext.showMessageDialog(dialog)
                    }
                } else {
                    restartMovieLoader()
                }
            }

            override fun onLoaderReset(loader: Loader<List<MediaPositionDomain>>) {

            }
        }

    /**
     * The loader lives in the activity's support loader manager, so it outlives this fragment's
     * view and is keyed only by the IDs declared below.
     */
    private fun restartMediaPositionLoader() {
        mContext.supportLoaderManager.restartLoader(ID_LOADER_MEDIA_POSITION, null, loaderMediaPosition)
    }

    /**
     * Loads the current mMovieId with DRM data. A restart with the same ID replaces callbacks
     * registered earlier by onSelectRecomMovie, so only the latest listener receives the result.
     */
    internal fun restartMovieLoader() {
        val movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentState> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentState> {
                return MovieByIdWithDrmLoader(mContext, mMovieId)
            }

            override fun onLoadFinished(loader: Loader<MetaContentState>, data: MetaContentState) {
                // The load can finish after the fragment has been removed, and the result is
                // dropped in that case.
                if (!isAdded) return
                setMovieParams(data)
                val metaContentDomain = data.content.metaContent
                // Resetting this shared flag lets later selections and onResume start playback
                // again.
                mStartPlayOnShow = true
                // With the flag on, playback is routed through onSelectRecomMovie as a
                // non-recommended selection, which reloads the movie under the same ID. That
                // method ignores serials, so a serial does not start playing from this branch.
                if (mStartPlayContentFromRecome!!) {
                    onSelectRecomMovie(SelectedMovieEvent(
                            metaContentDomain.id!!,
                            data.content.isSerial,
                            metaContentDomain.name,
                            data.content.filmUrl,
                            data.content.trailerUrl,
                            data.content.genresIds,
                            data.content.isPurchased,
                            data.content.logo, false, mMovieProgress, fromContinueWatching))
                } else {
                    // Direct start, reached after reconnect broadcasts clear the flag. It begins
                    // at mMovieProgress with the loaded purchase state and duration.
                    controlLimeMoviePlayer!!.startFirstUrl(data.content.filmUrl,
                            data.content.trailerUrl,
                            metaContentDomain.id!!,
                            metaContentDomain.name,
                            data.content.metaContent.description,
                            data.content.logo,
                            mMovieProgress, data.content.isPurchased,
                            data.content.filmDuration.toLong(), mProviderId,
                            startUrlCallback)
                }
                if (bgPlayer != null) {
                    // Reserves space above the content equal to the player's preview height, so
                    // the details start below the player.
                    val previewHeight = LimeMoviePlayer.getInstance(mContext as FragmentActivity).playerScreenUtils
                            .getPreviewHeight(1)
                    bgPlayer!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, previewHeight)
                }
                if (slidingLayout != null)
                    slidingLayout!!.scrollTo(0, 0)
            }

            override fun onLoaderReset(loader: Loader<MetaContentState>) {

            }
        }

        mContext.supportLoaderManager.restartLoader(ID_LOADER_MOVIE_WITH_DRM,
                null, movieLoaderListener)
    }

    /**
     * Called by the periodic checker registered in onResume. Only the connected case stops
     * playback; a disconnect just clears the flag, so the next start is allowed.
     */
    override fun onExternalDisplayCheckState(connected: Boolean) {
        val limeMoviePlayer = LimeMoviePlayer.getInstance(mContext as FragmentActivity) as LimeMoviePlayer
        if (connected) {
            mDisablePlayerOnExternalDisplay = true
            if (limeMoviePlayer.isPlayerShown) {
                limeMoviePlayer.stop()
                controlLimeMoviePlayer!!.hidePlayer()
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_when_external_display_connected))
            }
        } else {
            mDisablePlayerOnExternalDisplay = false
        }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered on each resume and unregistered in onPause, except in
        // picture-in-picture mode, where onDestroy unregisters it.
        val filter = IntentFilter().apply {
            addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
            addAction(BaseSerialSeasonsAndSeriesFragment.EVENT_PLAY_NEW_CONTENT_RECEIVER)
        }
        context!!.registerReceiver(playerReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        playerReceiverRegistered = true
        externalDisplayManager.registerPeriodicallyChecker(this)

        controlLimeMoviePlayer !!.onResume()
        // Re-syncs the player with the scroll position: within 4 px of the top it is shown, and
        // further down it is hidden.
        if (playerShow) {
            val limeMoviePlayer = LimeMoviePlayer.getInstance(mContext as FragmentActivity)  as LimeMoviePlayer
            if (!limeMoviePlayer.isPlayerShown && slidingLayout!!.scrollY <= 4)
                limeMoviePlayer.showPlayer()
            if (limeMoviePlayer.isPlayerShown && slidingLayout!!.scrollY > 4)
                limeMoviePlayer.hidePlayer()
        }
        // Restarts the stream stopped in onPause from the position recorded then, provided starts
        // are still allowed.
        if (playerStop) {
            playerStop = false
            if (mStartPlayOnShow) {
                controlLimeMoviePlayer!!.startNewUrl(this.mMovieUrl, this.mMovieUrlTr, this.mMovieId, this.mMovieLogo,
                        this.mMovieName, this.progressMovie, this.mMovieDuration, this.mSwitcherOn,
                        this.mProviderId)
            }
        }

        // Restarts the intro message thread stopped in onPause, unless the content is purchased or
        // the intro has finished. The last-stage variant is used when the thread was in its last
        // stage at pause.
        if (mIntroState != null) {
            if (mIntroState === IntroViewVodUtils.IntroViewVodState.STATE_PURCHASED) {
                return
            }
            if (introStarted) {
                if (needRestartIntroThreadOnLastEtap && !introIsFinished) {
                    startThread(mIntroState!!, true)
                } else if (!introIsFinished) {
                    startThread(mIntroState!!)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture mode the fragment keeps playing, so nothing is torn down and the
        // receiver stays registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext.isInPictureInPictureMode)
                return
        }
        context!!.unregisterReceiver(playerReceiver)
        playerReceiverRegistered = false
        externalDisplayManager.unregisterPeriodicallyChecker()

        controlLimeMoviePlayer!!.onPause()

        if (playerShow) {
            playerStop = true
            // Records the position so that onResume can restart from it.
            this.progressMovie =  LimeMoviePlayer.getInstance(mContext as FragmentActivity).seek
        }

        if (introMessageThread !== null) {
            // Captured before stopThread, so onResume knows which intro stage to restart.
            needRestartIntroThreadOnLastEtap = introMessageThread!!.isLastEtap
        }

        stopThread()
    }

    override fun onFragmentBack() {
        super.onFragmentBack()
    }

    // rotation: 1 - portrait, 2 - landscape
    private fun toggleRotation(rotation: Int) {
        // Ignored in picture-in-picture mode, and unless the shared player is playing and the
        // fragment is attached. Full screen toggles only when it disagrees with the requested
        // orientation; for example, portrait while in full screen leaves full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext.isInPictureInPictureMode)
                return
        }
        if (LimeMoviePlayer.getInstance(mContext as FragmentActivity).isPlaying && isAdded) {
            if (controlLimeMoviePlayer!!.isFullScreen && rotation == 1) {
                controlLimeMoviePlayer!!.onFullScreen()
            } else if (!controlLimeMoviePlayer!!.isFullScreen && rotation == 2) {
                controlLimeMoviePlayer!!.onFullScreen()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        addOrientationListener()
    }

    override fun onStop() {
        super.onStop()
        // Pauses and stops the controller, silences orientation events and leaves full screen, so
        // the next start uses the normal layout.
        controlLimeMoviePlayer!!.pause()
        controlLimeMoviePlayer!!.onStop()
        removeOrientationListener()
        if (controlLimeMoviePlayer!!.isFullScreen) {
            controlLimeMoviePlayer!!.onFullScreen()
        }
    }

    fun addOrientationListener() {
        orientationEventListener!!.enable()
    }

    fun removeOrientationListener() {
        orientationEventListener!!.disable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels every coroutine in this fragment's scope along with the view.
        parentJob.cancel()
        unbinder!!.unbind()
        // Tears the player down with the view, drops the child info fragment and the purchase
        // lookup loader, and clears playerShow and playerStop.
        controlLimeMoviePlayer!!.removeLogo()
        controlLimeMoviePlayer!!.stop()
        controlLimeMoviePlayer!!.hidePlayer()
        if (childFragmentManager.backStackEntryCount > 0)
            childFragmentManager.popBackStack()
        mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE)
        movieLoaderListener = null
        playerShow = false
        playerStop = false
    }

    override fun onDestroy() {
        super.onDestroy()
        controlLimeMoviePlayer?.onDestroy()
        // Unregisters here only when onPause skipped it in picture-in-picture mode; the flag
        // prevents a second unregister, which would throw.
        if (playerReceiverRegistered) {
            context?.unregisterReceiver(playerReceiver)
            externalDisplayManager.unregisterPeriodicallyChecker()
            playerReceiverRegistered = false
        }
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key handling is delegated entirely to the player controller.
        return controlLimeMoviePlayer!!.onKeyController(v, keyCode, event)
    }

    override fun onFragmentHide() {
        // Hiding the fragment pauses and hides the player; onFragmentUpdateData shows it again.
        super.onFragmentHide()
        controlLimeMoviePlayer!!.pause()
        controlLimeMoviePlayer!!.hidePlayer()

    }

    override fun onFragmentUpdateData() {
        super.onFragmentUpdateData()
        controlLimeMoviePlayer!!.showPlayer()
    }

    //////////////////////////////      INTRO SECTION         ////////////////////////////////////////////////
    @Subscribe
    fun onStartIntroViewEvent(event: StartIntroViewEvent) {
        // Records the intro state and purchase ids for a later BuyContentEvent. Free content marks
        // the intro finished, unlocks position reporting and starts playback from 0; every other
        // state goes straight to the purchase flow.
        mIntroState = event.mIntroViewVodState
        mRuleId = event.mRuleId
        purchaseOfferId = event.purchaseOfferId

        if (event.mIntroViewVodState === IntroViewVodUtils.IntroViewVodState.STATE_FREE) {
            introIsFinished = true
            controlLimeMoviePlayer!!.unlockMediaPositionsSender()
            controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr, mMovieId, mMovieLogo, mMovieName, 0, mMovieDuration, mSwitcherOn, mProviderId)
            return
        }
        sendBuy()
    }

    private fun stopPlayAsPossible() {
        // Pauses 500 ms later, on a handler bound to the calling thread's looper.
        Handler().postDelayed({ controlLimeMoviePlayer!!.pause() }, 500)
    }

    private fun startIntroLogic(message: String, event: StartIntroViewEvent) {
        // Asks before starting the intro. Accepting starts from 0 with position reporting locked
        // and seeking disabled, then runs the message thread. Declining or closing resumes
        // playback and posts CancelIntroViewEvent.
        mContext.showDialog(AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert), message,
                object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                        introStarted = true
                        controlLimeMoviePlayer!!.lockMediaPositionsSender()
                        controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr, mMovieId, mMovieLogo, mMovieName, 0, mMovieDuration, mSwitcherOn, mProviderId)
                        controlLimeMoviePlayer!!.setCanSeek(false)
                        startMessageThread(event.mIntroViewVodState)
                    }

                    override fun doCancelClick() {
                        introStarted = false
                        controlLimeMoviePlayer!!.resume()
                        BusProvider.instanceBus.post(CancelIntroViewEvent())
                    }

                    override fun doCloseClick() {
                        introStarted = false
                        controlLimeMoviePlayer!!.resume()
                        BusProvider.instanceBus.post(CancelIntroViewEvent())
                    }
                }))
    }

    private fun startMessageThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        // Stops any previous thread before creating a new one, so only one message thread runs at
        // a time from this path.
        stopThread()
        startThread(introViewVodState)
    }

    private fun stopThread() {
        if (introMessageThread !== null) {
            introMessageThread!!.stopHandler()
        }
    }

    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState, lastEtap: Boolean) {
        // Variant used by onResume when the thread was paused in its last stage; lastEtap is
        // forwarded unchanged.
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext,
                introViewVodState, this, controlLimeMoviePlayer as ControlZalaMoviePlayer, lastEtap)
        introMessageThread!!.start()
    }

    private fun startThread(introViewVodState: IntroViewVodUtils.IntroViewVodState) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext,
                introViewVodState, this, controlLimeMoviePlayer as ControlZalaMoviePlayer)
        introMessageThread!!.start()
    }
    //////////////////////////////      END INTRO SECTION         ////////////////////////////////////////////////

    ////////////////////////        LOADERCALLBACKS ************* MAIN DATA SETTERES        ////////////////////
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<MetaContentDomain>> {
        // Sets the section title and loads content similar to the current mMovieId; setMovieParams
        // restarts this loader after each movie load.
        tvTitle!!.text = context!!.resources.getString(R.string.movie_play_recom)
        if (args != null) {
            args.getString("recom", "")
        }
        return MovieSimilarContentLoader(mContext, mMovieId)
    }

    protected override fun initViews(idLoader: Int, adapter: List<MetaContentDomain>?) {
        super.initViews(idLoader, adapter)
        // Installed once per fragment. When the player reports its first frame, the callback logs
        // the time and closes the click-to-play timing event; startAddOttSpy runs only when
        // closing that event returns true.
        if (callback == null) {
            callback = Player.Callback { sendPlayerReadyForDisplayFrameUs, systemCurrentTimeUs ->
                Log.d(TAG, "Время появления изображения: " + dateFormat.format(System.currentTimeMillis()) + " ms")
                if (BaseApp.getInstance().timeMetricsManager.finishEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                                TAG, "Время запуска контента: ", sendPlayerReadyForDisplayFrameUs, systemCurrentTimeUs))
                    controlLimeMoviePlayer!!.startAddOttSpy()
            }
            controlLimeMoviePlayer!!.isShowLoadingBlock(callback!!)
        }
    }

    override fun onLoadFinished(loader: Loader<List<MetaContentDomain>>, data: List<MetaContentDomain>?) {
        super.onLoadFinished(loader, data)
        // A non-empty result shows the grid, with as many columns as fit the screen; an empty or
        // null result hides the section and the loading block.
        if (isAdded && data != null && !data.isEmpty()) {
            recomMoviesContainer!!.visibility = View.VISIBLE
            val columnWidth = resources.getDimensionPixelOffset(R.dimen.content_image_size_movie_width)
            if (gvRecomMovies != null) {
                gvRecomMovies!!.layoutManager = GridLayoutManager(context, calculateColumns(context!!, columnWidth, 0))
            }
            if (gvRecomMovies != null) {
                // Items come from the base class's mData, and clicks go to clickCallback.
                gvRecomMovies!!.adapter = MoviesAdapter(mContext, mData as List<MetaContentDomain>,
                        mMovieScreenFetcher!!, clickCallback, this)
            }
            gvRecomMovies!!.isNestedScrollingEnabled = false
        } else {
            recomMoviesContainer!!.visibility = View.GONE
            hideLoadingBlock()
        }

    }

    val clickCallback: MoviesAdapter.OnItemClickCallback = object : MoviesAdapter.OnItemClickCallback {
        override fun onClick(movieDomain: MetaContentDomain) {
            fromContinueWatching = false
            val metaContent = movieDomain.metaContent
            BusProvider.instanceBus.post(SelectedMovieEvent(
                    metaContent.id!!,
                    movieDomain.isSerial, metaContent.name, movieDomain.filmUrl,
                    movieDomain.trailerUrl, movieDomain.genresIds, true, movieDomain.logo, true, 0, fromContinueWatching))
            slidingLayout!!.scrollTo(0, 0)
        }
    }

    /**
     * Integer division floors the count: a 1080 px screen with 300 px columns and no spacing gives
     * 1080 / 300 = 3 columns.
     */
    private fun calculateColumns(context: Context, columnWidth: Int, space: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        return screenWidth / (columnWidth + space * 2)
    }

    /**
     * Picks DRM data in this order: the first token with its first license server, or an empty
     * string when it has none; null params when the first token is null; or the state's own
     * license server and headers when no tokens came back.
     */
    private fun setDrmParams(metaContentState: MetaContentState) {
        if (metaContentState.drmToken != null && metaContentState.drmToken.size > 0) {
            val drmToken = metaContentState.drmToken[0]
            if (drmToken != null) {
                val licenseServer = if (drmToken.licenseServers != null && drmToken.licenseServers.size > 0) drmToken.licenseServers[0].toString() else ""
                controlLimeMoviePlayer!!.setDrmParams(DRMParams(drmToken.token, licenseServer))
            } else {
                controlLimeMoviePlayer!!.setDrmParams(null)
            }
        } else {
            controlLimeMoviePlayer!!.setDrmParams(DRMParams(metaContentState.licenseServer,
                    metaContentState.licenseServerHeaders))
        }
    }

    private fun showPlayFragment(metaContentDomain: MetaContentDomain) {
        // Replaces every child fragment with a fresh info fragment. A series gets the serial id,
        // the selected season and this episode's id; a movie gets mMovieId. It also updates
        // isSerial, which setMovieParams reads right after.
        val fraHelper = childFragmentManager
        val helperFragment: Fragment?
        val movieFragment: Fragment?
        isSerial = arguments!!.getBoolean((ARGS_MOVIE_IS_SERIAL))
        if (isSerial) {
            val serialId: Long = arguments!!.getLong(ARGS_SERIAL_ID)
            var serialSelectedSeasonPosition = arguments!!.getInt(ARGS_MOVIE_SEASON_SELECT, 0)

            movieFragment = MovieItemInfoFragment.newInstance(serialId, mProviderId, mStartPlayContentFromRecome ?: false, 0,
                    serialSelectedSeasonPosition, metaContentDomain.metaContent.id)
        } else {
            movieFragment = MovieItemInfoFragment.newInstance(this.mMovieId, mProviderId,
                    mStartPlayContentFromRecome ?: false, 0, null, null)
        }
        helperFragment = movieFragment
        //удаление всех фрагментов
        for (f in fraHelper.fragments) {
            // Each removal commits its own transaction before the add is committed.
            fraHelper.beginTransaction().remove(f).commit()
        }
        fraHelper.beginTransaction().add(R.id.movieInfoFragment, helperFragment).commit()
    }

    private fun setMovieParams(data: MetaContentState?) {
        // Applies a finished load, and a null result only hides the loading block. With content,
        // it shows the info fragment, copies the URLs, logo and duration, fills or hides the
        // screenshots (always hidden for series), and restarts the similar-content load with this
        // class as callbacks. DRM, episode and asset data then go to the controller.
        if (data == null) {
            hideLoadingBlock()
            return
        }
        if (data.content != null) {
            hideLoadingBlock()
            val movie = data.content
            val movieDomain = data.content
            showPlayFragment(movieDomain)
            mMoviePurchased = movie.isPurchased
            mMovieUrlTr = movie.trailerUrl
            mMovieUrl = movie.filmUrl
            mMovieLogo = movie!!.logo
            mMovieDuration = movie.filmDuration.toLong()
            if (screenshotsMoviesContainer != null) {
                if (!isSerial) {
                    if (movie.metaContent.images != null && !movie.metaContent.images.screenshots.isEmpty()) {
                        screenshotsMoviesContainer!!.visibility = View.VISIBLE
                        val screenshots = movie.metaContent.images.screenshots
                        val columnWidth = resources.getDimensionPixelOffset(R.dimen.main_content_image_width)
                        gvScreenshotsMovies!!.layoutManager = GridLayoutManager(context, calculateColumns(context!!, columnWidth, 0))
                        gvScreenshotsMovies!!.adapter = ScreenshotsAdapter(mContext, screenshots, initScreenshotParams())
                        gvScreenshotsMovies!!.isNestedScrollingEnabled = false
                    } else {
                        screenshotsMoviesContainer!!.visibility = View.GONE
                    }
                } else {
                    screenshotsMoviesContainer!!.visibility = View.GONE
                }
            }

            val args = Bundle()
            args.putString("recom", movie.genresIds)
            if (movieDomain.metaContent.seasonId != null)
                args.putLong("seasonId", movieDomain.metaContent.seasonId!!)
            // mCustomRandomIdLoader comes from the base class, and the results arrive in this
            // class's onCreateLoader and onLoadFinished.
            mContext.supportLoaderManager.restartLoader(mCustomRandomIdLoader, args, this@MovieItemPlayFragment)
        }
        setDrmParams(data)

        if (isSerial) {
            val serialId: Long = arguments!!.getLong(ARGS_SERIAL_ID)
            val serialSelectedSeasonPosition = arguments!!.getInt(ARGS_MOVIE_SEASON_SELECT, 0)
            controlLimeMoviePlayer!!.setEpisodeParams(
                    this.mMovieId,
                    serialId,
                    serialSelectedSeasonPosition,
                    mMovieName, mMovieLogo,
                    data.content.metaContent.description)
        }
        controlLimeMoviePlayer!!.setAssetId(data.assetId)
    }

    /**
     * Switches to a selected movie and ignores series events. The fields are overwritten, the
     * player stops and the title updates. The movie is then reloaded with DRM, and playback starts
     * at event.movieProgress if starts are allowed.
     */
    @Subscribe
    fun onSelectRecomMovie(event: SelectedMovieEvent) {
        if (event.isSerial)
            return

        var restartPlay = mMoviePurchased!!
        controlLimeMoviePlayer!!.removeLogo()
        if (mMoviePurchased!! && event.fromRecommended) {
            introStarted = false
        }

        // Decides position reporting: it stays unlocked only for purchased content that did not
        // come from the recommendations grid. For example, a grid click (purchased, recommended)
        // gives false.
        val switchLoader = event.moviePurchased && !event.fromRecommended

        mMovieId = event.movieId!!
        mMovieName = event.movieName
        mMovieUrl = event.movieUrl
        mMovieUrlTr = event.movieUrlTr
        mMovieGenres = event.movieGenres
        mMoviePurchased = event.moviePurchased
        mMovieLogo = event.movieLogo
        controlLimeMoviePlayer!!.stop()
        val movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentState> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentState> {
                return MovieByIdWithDrmLoader(mContext, mMovieId)
            }

            override fun onLoadFinished(loader: Loader<MetaContentState>, data: MetaContentState) {
                if (activity == null || view == null) return
                setMovieParams(data)
                // By this point mMoviePurchased holds the loaded value written by setMovieParams,
                // not the event's value. For owned content, reporting is unlocked before the start
                // and locked again afterwards unless switchLoader is true. For other content, it
                // is locked unless switchLoader is true.
                if (mMoviePurchased!!) {
                    controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                    if (mStartPlayOnShow) {
                        controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr, mMovieId,
                                mMovieLogo, mMovieName, data.content.metaContent.description,
                                event.movieProgress, mMoviePurchased!!, mMovieDuration, mSwitcherOn,
                                mProviderId, startUrlCallback)
                    }

                    if (!switchLoader)
                        controlLimeMoviePlayer!!.lockMediaPositionsSender()
                } else {
                    if (switchLoader)
                        controlLimeMoviePlayer!!.unlockMediaPositionsSender()
                    else
                        controlLimeMoviePlayer!!.lockMediaPositionsSender()

                    if (mStartPlayOnShow) {
                        controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr, mMovieId, mMovieLogo,
                                mMovieName, data.content.metaContent.description, event.movieProgress,
                                mMoviePurchased!!, mMovieDuration, mSwitcherOn, mProviderId, startUrlCallback)
                    }
                }
                // Scrolls to the top so that showPlayer brings the player back into view.
                slidingLayout!!.scrollTo(0, 0)
            }

            override fun onLoaderReset(loader: Loader<MetaContentState>) {

            }
        }

        mContext.supportLoaderManager.restartLoader(ID_LOADER_MOVIE_WITH_DRM,
                null, movieLoaderListener)
        // The title changes at once, before the load finishes.
        updateMovieNameInToolbar(mMovieName)
    }

    private fun updateMovieNameInToolbar(newMovieName: String?) {
        mResStringTitle = newMovieName
        updateToolbarTitle()
    }
////////////////////////        END LOADERCALLBACKS ************* MAIN DATA SETTERES        ////////////////////

    @Subscribe
    fun onStopPlayerEvent(event: StopPlayerEvent) {
        // Stops the controller on a bus request and leaves the other fields as they are.
        controlLimeMoviePlayer!!.stop()
    }


    @Subscribe
    fun onBuySuccessPlayerResume(event: BuySuccessPlayerResume) {
        // After a purchase, position reporting is unlocked. An intro in progress resumes;
        // otherwise the movie restarts from 0. Seeking is re-enabled and the intro thread stops
        // for good.
        controlLimeMoviePlayer!!.unlockMediaPositionsSender()
        if (introStarted) {
            controlLimeMoviePlayer!!.resume()
        } else
            controlLimeMoviePlayer!!.startNewUrl(mMovieUrl, mMovieUrlTr, mMovieId,
                    mMovieLogo, mMovieName, 0, mMovieDuration, mSwitcherOn, mProviderId)
        controlLimeMoviePlayer!!.setCanSeek(true)
        stopThread()
        introIsFinished = true
    }

    override fun sendBuy() {
        // Uses the locally stored movie when one exists; otherwise loads it by id, buys it, then
        // destroys that loader.
        val movieDomain = MovieDomain.load(mContext.contentResolver, mMovieId)
        if (movieDomain != null) {
            buyContent(movieDomain)
        } else {
            movieLoaderListener = object : LoaderManager.LoaderCallbacks<MetaContentDomain> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<MetaContentDomain> {
                    return MovieByIdLoader(mContext, mMovieId)
                }

                override fun onLoadFinished(loader: Loader<MetaContentDomain>, movie: MetaContentDomain) {
                    buyContent(movie as MovieDomain)
                    mContext.supportLoaderManager.destroyLoader(ID_LOADER_MOVIE)
                }

                override fun onLoaderReset(loader: Loader<MetaContentDomain>) {

                }
            }

            mContext.supportLoaderManager.restartLoader(ID_LOADER_MOVIE, null, movieLoaderListener!!)
        }
    }

    private fun buyContent(movie: MovieDomain?) {
        // Marks the intro finished and posts BuyContentEvent on the UI thread. When there is an
        // inner movie record, its android id is sent, and the flag is true only when that id is
        // non-empty. Without one, the id is empty and the flag is false. A null movie posts
        // nothing.
        introIsFinished = true
        if (movie != null) {
            mContext.runOnUiThread {
                if (movie.movie != null) {
                    BusProvider.instanceBus.post(BuyContentEvent(0,
                            mMovieId, movie.movie.androidId, movie.contentPackageId, mRuleId,
                                    movie.movie.name, !TextUtils.isEmpty(movie.movie.androidId), purchaseOfferId))
                } else {
                    val movieOther = movie as MetaContentDomain
                    BusProvider.instanceBus.post(BuyContentEvent(0,
                            mMovieId, "", movieOther.contentPackageId, mRuleId,
                            movieOther.metaContent.name, false, purchaseOfferId))
                }
            }
        }
    }

    // Hides the player once the content is scrolled past the threshold and shows it again near the top
    override fun showPlayer(slideOffset: Float) {
        // Acts only while playerShow is true. mSwitcherOn makes the hide happen once per downward
        // pass; at or below 0.3 the player is shown again and the flag is cleared.
        if (playerShow) {
            if (slideOffset.toDouble() > 0.3 && !mSwitcherOn) {
                mSwitcherOn = true
                LimeMoviePlayer.getInstance(mContext as FragmentActivity).hidePlayer()
            } else if (slideOffset.toDouble() <= 0.3) {
                if (controlLimeMoviePlayer != null) {
                    LimeMoviePlayer.getInstance(mContext as FragmentActivity).showPlayer()
                }
                mSwitcherOn = false
            }
        }
    }

    private fun initScreenParams() {
        // Fetcher for the similar-movies grid, sized to the movie card dimensions.
        val r = resources
        val width = r.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val height = r.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        mMovieScreenFetcher = IconFetcher.buildItemCrop(mContext as FragmentActivity, width, height)
    }

    private fun initScreenshotParams(): IconFetcher {
        // Builds a new fetcher each time the screenshots are shown.
        val r = resources
        val width = r.getDimensionPixelSize(R.dimen.main_content_image_width)
        val height = r.getDimensionPixelSize(R.dimen.main_content_image_height)
        return IconFetcher.buildItemCrop(mContext as FragmentActivity, width, height)
    }

    /**
     * IDs for loaders in the activity's loader manager; restarting an ID replaces whatever was
     * running under it.
     */
    private val ID_LOADER_MOVIE = 81257
    private val ID_LOADER_MOVIE_WITH_DRM = 87662
    private val ID_LOADER_MEDIA_POSITION = 87663

    /**
     * Registered in onResume for two in-app actions.
     */
    private val playerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER -> {
                    // A reconnect is ignored while the player is playing. Otherwise the movie
                    // reloads after 2000 ms at the broadcast's position and starts through
                    // startFirstUrl, because the start flag is cleared. The purchased flag set
                    // here lasts until the load replaces it.
                    if ((LimeMoviePlayer.getInstance(mContext as FragmentActivity)  as LimeMoviePlayer).isPlaying)
                        return
                    slidingLayout!!.scrollTo(0, 0)
                    mMovieProgress = intent.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION, 0)
                    mMoviePurchased = true
                    mStartPlayContentFromRecome = false
                    Handler().postDelayed({ restartMovieLoader() }, 2000)
                }

                BaseSerialSeasonsAndSeriesFragment.EVENT_PLAY_NEW_CONTENT_RECEIVER -> {
                    // Switches to other content sent as a full arguments bundle. Playback stops,
                    // and the arguments are replaced so that later reads of the serial keys see
                    // the new values. The movie is then reloaded, and a missing bundle throws at
                    // args!!.
                    controlLimeMoviePlayer!!.stop()
                    val args = intent.getBundleExtra(ARGS_BUNDLE_FOR_SERIAL)
                    this@MovieItemPlayFragment.arguments = args
                    getParamsFromBundle(args!!)
                    restartMovieLoader()
                }
            }
        }
    }
}
