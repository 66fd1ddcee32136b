/*
 * A base screen for one serial: it reads serial, season and episode ids from its arguments, loads
 * them through NewSerialViewModel and drives an embedded player through ControlLimeMoviePlayer.
 * Data flows through a chain of LiveData observers: the loaded serial fills the header, may start
 * its trailer, and requests seasons and recommendations; the seasons pick a selection and request
 * episodes; the first episode list picks an episode and loads it; the loaded episode may start
 * playback or the purchase flow. Playback resolves a saved position first, then loads the stream
 * and DRM state off the main thread and hands it to the player. Purchases go through a profile PIN
 * check and then, depending on offer type and payment rule, a bus event, a service loader or a web
 * form. Subclasses must set resLayoutId before the view is created and supply getOldMovieFragment
 * for non-serial items.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ctrlplusz.anytextview.AnyButton
import com.ctrlplusz.anytextview.AnyTextView
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.controllers.CheckProfilePin
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.BuyContentEvent
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent
import tv.caldalin.android.lime.mobile.managers.ConfigManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.model.CostAndDescription
import tv.caldalin.android.lime.mobile.model.MetaContentState
import tv.caldalin.android.lime.mobile.player.ControlLimeMoviePlayer
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent
import tv.caldalin.android.lime.mobile.tasks.ContentByServicesLoader
import tv.caldalin.android.lime.mobile.ui.adapter.MoviesAdapter
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.DpPxUtils
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils
import tv.caldalin.android.lime.mobile.utils.MoneyUtils
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.internal.utils.DateUtils
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.model.DRMParams
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.Player

/**
 * The fragment passes itself to ExternalDisplayManager as the periodic checker and to
 * IntroViewMessageThread as the buy-event sink, and it forwards key events to the player
 * controller.
 */
abstract class BaseNewSerialFragment :
    BaseFragment(IFrame.NO_ACTIONS),
    View.OnKeyListener, IntroViewVodUtils.ISendBuyEvent, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {
    private var playerStop: Boolean = false
    private var playerShow: Boolean = false
    /**
     * Created anew in preparePlayer on each view creation, so every lifecycle method that
     * dereferences it with !! needs onCreateView to have run first.
     */
    protected var controlLimeMoviePlayer: ControlLimeMoviePlayer? = null
    private var isTrailerStarted: Boolean = false
    private var introStarted: Boolean = false
    /**
     * Playback position in milliseconds. It is handed to startNewUrl as the start point, written
     * into the player seek in onResume, and saved back from the player in onPause while the player
     * is shown.
     */
    private var progress: Int = 0
    protected lateinit var bgPlayer: LinearLayout
    /**
     * Set once a purchase finishes or the buy event is sent; onResume then no longer restarts the
     * intro message thread.
     */
    private var introIsFinished: Boolean = false
    private lateinit var mIntroViewVodState: IntroViewVodUtils.IntroViewVodState
    private var mRuleId: Long = 0
    private var purchaseOfferId: Long = 0
    /**
     * Snapshot of mIntroViewVodState taken in startPaidMovie; onResume uses it to decide whether
     * an intro thread must be restarted, and skips that for STATE_PURCHASED.
     */
    private var mIntroState: IntroViewVodUtils.IntroViewVodState? = null
    /**
     * Recorded in onPause from the running intro thread, so onResume can restart it in its last
     * stage rather than from the start.
     */
    private var needRestartIntroThreadOnLastEtap: Boolean = false

    private lateinit var moviesAdapter: MoviesAdapter
    private lateinit var bookmarksAdapter: MoviesAdapter
    private lateinit var seasonAdapter: SeasonAdapter
    lateinit var episodesAdapter: EpisodesAdapter

    /**
     * The offer picked in processPay; startPaidMovie, the service callback and onSuccessPay read
     * it later, so it must be assigned before any of them runs.
     */
    private lateinit var costData: CostAndDescription
    /**
     * Offers last shown by updatePayButton; playOrShowPurchaseDialog builds its choices from it
     * and indexes the picked dialog item back into it.
     */
    private lateinit var costAndDescriptionList: List<CostAndDescription>
    /**
     * True when the screen was opened to resume watching; the trailer is then skipped and a
     * purchased episode starts at argMediaPosition without asking about a saved position.
     */
    private var fromContinueWatching: Boolean = false
    /**
     * Recomputed by every updatePayButton call from the offers' isPurchased flags, and reset to
     * false whenever another episode or item is clicked.
     */
    private var isContentPurchased: Boolean = false

    protected lateinit var seasonScreenFetcher: IconFetcher
    protected lateinit var movieScreenFetcher: IconFetcher

    private var introMessageThread: IntroViewVodUtils.IntroViewMessageThread? = null

    private lateinit var orientationEventListener: OrientationEventListener
    private var callback: Player.Callback? = null
    protected var resLayoutId: Int = 0
    private lateinit var btnMoviePayOrPlay: AnyButton
    private var mSwitcherOn: Boolean = false

    /**
     * Set while the external display checker reports a connected display; startUrlCallback then
     * stops any playback that has just started.
     */
    private var mDisablePlayerOnExternalDisplay = false
    /**
     * Set when the notification manager reports the content as disabled; nothing in this class
     * clears it, so every later start on this fragment is stopped by startUrlCallback.
     */
    private var banPlaying = false
    private lateinit var externalDisplayManager: ExternalDisplayManager

    private lateinit var tvTitle: AnyTextView
    private lateinit var tvYearAndEpisodeName: AnyTextView
    private lateinit var tvCountryGenres: AnyTextView
    private lateinit var tvDirector: AnyTextView
    private lateinit var tvActors: AnyTextView
    private lateinit var tvDescription: AnyTextView
    private lateinit var listRecomends: RecyclerView
    private lateinit var listBookmarks: RecyclerView
    private lateinit var listSeasons: RecyclerView
    private lateinit var listEpisodes: RecyclerView
    private lateinit var scrollableContainer: NestedScrollView
    private lateinit var bookmarksContainer: LinearLayout
    private lateinit var recomendsContainer: LinearLayout

    private lateinit var viewModel: NewSerialViewModel
    /**
     * Lifecycle-bound scope: coroutines launched here are cancelled when the fragment is
     * destroyed, and launch resumes on the main thread after each withContext.
     */
    val uiScope: LifecycleCoroutineScope = lifecycleScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Angles within 15° of 0°, 360° or 180° count as portrait and angles within 10° of 90° or
        // 270° count as landscape; any other reading, including the unknown value of -1 a flat
        // device reports, changes nothing.
        this.orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation in 0..15 || orientation in 345..360 || orientation in 170..190) {
                    // Leaving landscape needs the rotation permission from MetaDataManager.
                    if (!MetaDataManager.isAccessToChangeOrientation(mContext!!)) return
                    toggleRotation(Configuration.ORIENTATION_PORTRAIT)
                } else if (orientation in 80..100 || orientation in 260..280) {
                    // Entering landscape is blocked only when rotation is not permitted and the
                    // player is not already full screen.
                    if ((!MetaDataManager.isAccessToChangeOrientation(mContext!!) && !controlLimeMoviePlayer!!.isFullScreen)) return
                    toggleRotation(Configuration.ORIENTATION_LANDSCAPE)
                }
            }
        }
        this.externalDisplayManager = ExternalDisplayManager(mContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val resId = this.resLayoutId
        // Subclasses must set resLayoutId before the view is created; a zero id fails fast here
        // and no layout is inflated.
        if (resId == 0) throw RuntimeException("Invalid layout resource id")

        val view = inflater.inflate(resId, container, false)
        bgPlayer = view.findViewById(R.id.bgPlayer)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvYearAndEpisodeName = view.findViewById(R.id.tvYearAndEpisodeName)
        tvCountryGenres = view.findViewById(R.id.tvCountryGenres)
        tvDirector = view.findViewById(R.id.tvDirector)
        tvActors = view.findViewById(R.id.tvActors)
        tvDescription = view.findViewById(R.id.tvDescription)
        scrollableContainer = view.findViewById(R.id.scrollableContainer)
        bookmarksContainer = view.findViewById(R.id.bookmarksContainer)
        recomendsContainer = view.findViewById(R.id.recomendsContainer)
        btnMoviePayOrPlay = view.findViewById(R.id.btnMoviePayOrPlay)
        // Hidden until updatePayButton has offers to show.
        btnMoviePayOrPlay.visibility = View.GONE
        btnMoviePayOrPlay.setOnClickListener { onPayOrPlayButtonClicked() }
        listRecomends = view.findViewById(R.id.listRecomends)
        listBookmarks = view.findViewById(R.id.listBookmarks)
        listSeasons = view.findViewById(R.id.listSeasons)
        listEpisodes = view.findViewById(R.id.listEpisodes)
        // The order matters: the image fetchers must exist before the list adapters take
        // movieScreenFetcher, and bgPlayer must be bound before preparePlayer sizes it.
        initScreenParams()
        iniListRecomends()
        initListBookmarks()
        initListSeasons()
        initEpisodes()
        preparePlayer()

        // Fires when the content is disabled because of the connected-device limit: playback
        // stops, the player hides, and the ban stays for later starts.
        NotificationManager.getInstance(mContext!!).eventDisableContent.observe(viewLifecycleOwner, {
            banPlaying = true
            LimeMoviePlayer.getInstance(mContext!!).stop()
            controlLimeMoviePlayer!!.hidePlayer()
            playerShow = LimeMoviePlayer.getInstance(mContext!!).isPlayerShown()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices))
        })
        return view
    }

    /**
     * Runs after the controller starts a new URL. If the player is then visible while an external
     * display is connected or the content is banned, playback is stopped, the player hidden and
     * the reason shown; playerShow is refreshed after each stop.
     */
    private val startUrlCallback = ControlZalaMoviePlayer.StartUrlCallback {
        playerShow = LimeMoviePlayer.getInstance(mContext!!).isPlayerShown()
        if (playerShow) {
            if (mDisablePlayerOnExternalDisplay) {
                LimeMoviePlayer.getInstance(mContext!!).stop()
                controlLimeMoviePlayer!!.hidePlayer()
                playerShow = LimeMoviePlayer.getInstance(mContext!!).isPlayerShown()
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_when_external_display_connected))
            }
            if (banPlaying) {
                LimeMoviePlayer.getInstance(mContext!!).stop()
                controlLimeMoviePlayer!!.hidePlayer()
                playerShow = LimeMoviePlayer.getInstance(mContext!!).isPlayerShown()
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices))
            }
        }
    }

    /**
     * Called periodically by ExternalDisplayManager while it is registered, which is from onResume
     * until onPause.
     */
    override fun onExternalDisplayCheckState(connected: Boolean) {
        //disable playback of content on external displays via HDMI and etc.
        with((LimeMoviePlayer.getInstance(mContext!!) as LimeMoviePlayer)) {
            if (connected) {
                mDisablePlayerOnExternalDisplay = true
                // Only an already visible player is stopped here; a start that comes later is
                // caught by startUrlCallback through the stored flag.
                if (isPlayerShown()) { // content was started on app device and then app device was connected to external display [force stop playback]
                    stop()
                    controlLimeMoviePlayer!!.hidePlayer()
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_when_external_display_connected))
                }
            } else {
                mDisablePlayerOnExternalDisplay = false
            }
        }
    }

    /**
     * Used after switching to another serial so the new header is in view.
     */
    private fun scrollToUp() {
        scrollableContainer.smoothScrollTo(0, 0)
    }

    /**
     * Runs for every view creation, so each new view gets a fresh controller, while the
     * first-frame callback below is shared.
     */
    protected open fun preparePlayer() {
        var playerV = mContextCaster.castTablet().findViewById<View>(R.id.media_player)
        // The activity's shared media_player view may have been shifted sideways; resetting it to
        // zero keeps the player on screen for this fragment.
        playerV?.translationX = 0f
        controlLimeMoviePlayer = ControlLimeMoviePlayer(activity)
        // The player background is sized to the portrait preview height, whatever the current
        // orientation.
        bgPlayer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LimeMoviePlayer.getInstance(mContext!!).playerScreenUtils.getPreviewHeight(Configuration.ORIENTATION_PORTRAIT))
        // The loading callback is created once per fragment instance and registered on each new
        // player controller when the view is recreated.
        if (callback == null) {
            val formatter = SimpleDateFormat("HH:mm:ss, SSS")
            callback = Player.Callback { isPlaying, time ->
                Log.d(mTag, "Время появления изображения: ${formatter.format(System.currentTimeMillis())} ms")
                // finishEvent closes the CLICK_ON_ITEM timing metric started elsewhere; only when
                // it reports success does the controller start its extra tracking.
                if (BaseApp.getInstance().timeMetricsManager.finishEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, mTag, "Время запуска контента: ", isPlaying, time)) {
                    controlLimeMoviePlayer!!.startAddOttSpy()
                }
            }
        }
        controlLimeMoviePlayer!!.isShowLoadingBlock(callback)

    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        // Paired with the unregister in onPause; the flag lets onDestroy unregister if onPause
        // skipped that because of picture-in-picture.
        context!!.registerReceiver(playerReceiver, intentFilter)
        playerReceiverRegistered = true
        externalDisplayManager.registerPeriodicallyChecker(this)
        // Restores the position saved in onPause so playback resumes where it was left.
        LimeMoviePlayer.getInstance(mContext!!).seek = progress
        controlLimeMoviePlayer!!.onResume()

        // The intro thread is restarted only if an intro was started and not yet finished, and not
        // for a purchased state; a thread paused in its last stage is restarted in that stage.
        mIntroState?.let {
            if (it == IntroViewVodUtils.IntroViewVodState.STATE_PURCHASED) return@let
            if (introStarted) {
                if (needRestartIntroThreadOnLastEtap && !introIsFinished) {
                    startThread(mIntroState!!, true)
                } else {
                    if (!introIsFinished) {
                        startThread(mIntroState!!)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        when {
            // In picture-in-picture the fragment is paused but still visible, so playback, the
            // receiver and the checker are all left running.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.isInPictureInPictureMode -> {
                return
            }
            else -> {
                context!!.unregisterReceiver(playerReceiver)
                playerReceiverRegistered = false
                externalDisplayManager.unregisterPeriodicallyChecker()
                controlLimeMoviePlayer!!.onPause()
                // The position is saved only if the player was visible, so a hidden player does
                // not overwrite an earlier position.
                if (playerShow) {
                    progress = LimeMoviePlayer.getInstance(mContext!!).seek
                }

                if (introMessageThread != null) {
                    // Captured before stopThread so onResume knows which stage to restart.
                    needRestartIntroThreadOnLastEtap = introMessageThread!!.isLastEtap
                }
                stopThread()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The orientation listener is used only in phone mode; tablet mode keeps its layout
        // regardless of rotation.
        if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
            addOrientationListener()
        }
    }

    override fun onStop() {
        super.onStop()
        controlLimeMoviePlayer!!.pause()
        controlLimeMoviePlayer!!.onStop()
        if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
            removeOrientationListener()
        }
        // onFullScreen is used here and in toggleRotation as a toggle, so calling it while full
        // screen leaves full screen before the fragment stops.
        if (controlLimeMoviePlayer!!.isFullScreen) {
            controlLimeMoviePlayer!!.onFullScreen()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        controlLimeMoviePlayer!!.removeLogo()
        controlLimeMoviePlayer!!.stop()
    }

    private var playerReceiverRegistered = false

    override fun onDestroy() {
        super.onDestroy()
        // Covers the case where onPause returned early in picture-in-picture and the receiver is
        // still registered.
        if (playerReceiverRegistered) {
            context?.unregisterReceiver(playerReceiver)
            playerReceiverRegistered = false
        }
        if (controlLimeMoviePlayer != null) {
            controlLimeMoviePlayer!!.onDestroy()
        }
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return controlLimeMoviePlayer!!.onKeyController(v, keyCode, event)
    }

    /**
     * Maps a device orientation onto full screen: portrait leaves full screen, landscape enters
     * it. Nothing happens in picture-in-picture, while the player is not playing, or once the
     * fragment is detached.
     */
    private fun toggleRotation(ori: Int) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.isInPictureInPictureMode -> {
                return
            }
            else -> {
                if (LimeMoviePlayer.getInstance(mContext!!).isPlaying && isAdded) {
                    if (controlLimeMoviePlayer!!.isFullScreen && ori == Configuration.ORIENTATION_PORTRAIT) {
                        controlLimeMoviePlayer!!.onFullScreen()
                    } else if (!controlLimeMoviePlayer!!.isFullScreen && ori == Configuration.ORIENTATION_LANDSCAPE) {
                        controlLimeMoviePlayer!!.onFullScreen()
                    }
                }
            }
        }

    }

    fun addOrientationListener() {
        this.orientationEventListener.enable()
    }

    fun removeOrientationListener() {
        this.orientationEventListener.disable()
    }

    private fun initListBookmarks() {
        // Bookmarks and recommendations share onMovieItemClicked, so a serial reloads this screen
        // while any other item opens the movie screen.
        listBookmarks.layoutManager = LinearLayoutManager(activity).also { it.orientation = LinearLayoutManager.HORIZONTAL }
        bookmarksAdapter = MoviesAdapter(activity!!, null, movieScreenFetcher, object : MoviesAdapter.OnItemClickCallback {
            override fun onClick(movieDomain: MetaContentDomain) {
                onMovieItemClicked(movieDomain)
            }
        }, uiScope)
        listBookmarks.adapter = bookmarksAdapter
    }

    private fun initListSeasons() {
        listSeasons.layoutManager = LinearLayoutManager(activity).also { it.orientation = LinearLayoutManager.HORIZONTAL }
        // Starts with no data; the seasons observer fills it and sets the selected index.
        seasonAdapter = SeasonAdapter(activity!!, null, { pos -> onSeasonClicked(pos) })
        listSeasons.adapter = seasonAdapter
    }

    fun initEpisodes() {
        listEpisodes.layoutManager = LinearLayoutManager(activity).also { it.orientation = LinearLayoutManager.HORIZONTAL }
        // Starts empty with no selected episode; the episodes observer fills it through
        // updateData.
        episodesAdapter = EpisodesAdapter(activity!!, listOf(), 0, { pos -> onEpisodeClicked(pos) })
        listEpisodes.adapter = episodesAdapter
    }


    /**
     * True until the first episode list of a serial has been handled; only that first list
     * auto-selects and loads an episode, and later lists (from a season click) only refresh the
     * rows.
     */
    private var isEpisodesLoadedFirstTime = true

    /**
     * Clearing the trailer, continue-watching and purchase flags makes the loaded episode go
     * through the normal purchase and saved-position flow; the result comes back through
     * episodeLoadedLiveData to onEpisodeSelected.
     */
    fun onEpisodeClicked(position: Int) {
        Log.d(mTag, "Episode number $position clicked")
        isTrailerStarted = false
        argMediaPosition = 0
        fromContinueWatching = false
        isContentPurchased = false
        val domain = episodesAdapter.getItem(position)!!
        this.selectedEpisodeId = domain.metaContent.id
        viewModel.loadEpisode(domain)
    }

    /**
     * Called with each episode the view model reports as loaded. The header reads as, for example,
     * "2019 / S2E5. Pilot", and drops the year part or the name part when either is null.
     */
    fun onEpisodeSelected(episode: MetaContentDomain?) {
        if (episode == null) return

        val serial = viewModel.serialLiveData.value!!
        val year = serial.year
        // The season number comes from the season list's current selection, which must be set
        // before any episode arrives.
        val seasonNum = seasonAdapter.selectedSeason().metaContent.seasonNumber
        val episodeNum = episode.metaContent.episodeNumber

        tvYearAndEpisodeName.text = "${if (year != null) "$year / " else ""}S${seasonNum}E${episodeNum}${if (episode.metaContent.episodeName != null) ". ${episode.metaContent.episodeName}" else ""}"
        // While a trailer started from the serial observer is the current content, selecting the
        // first episode does not replace it with episode playback.
        if (isTrailerStarted) return
        val episodeId = episode.metaContent.id
        // Only purchased episodes play or ask about a saved position at once; unpurchased ones
        // wait for the pay button.
        if (viewModel.isPurchased(episodeId) == true) {
            playOrShowPurchaseDialog()
        }
    }

    fun onSeasonClicked(position: Int) {
        Log.d(mTag, "Season number $position clicked")
        // The episodes observer will then only refresh rows, so the highlighted episode stays on
        // selectedEpisodeId and appears only if that episode is in the new season.
        selectedSeasonId = seasonAdapter.getItem(position)!!.metaContent.id!!
        viewModel.loadEpisodes(selectedSeasonId)
    }

    /**
     * These three ids use -1 for none; onViewCreated fills them from the arguments and
     * onMovieItemClicked resets them when another serial is opened.
     */
    private var selectedSeasonId: Long = -1L
    private var selectedEpisodeId: Long = -1L
    /**
     * Stored in milliseconds; used as the start point when a purchased episode is played from the
     * continue-watching entry.
     */
    private var argMediaPosition: Long = -1L


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = prepareViewModel()
        viewModel.apply {
            this@BaseNewSerialFragment.apply {
                viewLifecycleOwner.let {
                    // A null serial is turned into an error message, which the error observer
                    // shows as a toast.
                    serialLiveData.observe(it, {
                        if (it == null) {
                            viewModel.errorLiveData.value = "Error while loading serial"
                            return@observe
                        }
                        tvTitle.text = it.metaContent.name
                        tvDirector.text = it.director
                        tvActors.text = it.actors
                        setDescription(it.description)
                        tvCountryGenres.apply {
                            // For example year 2019 and genres "Drama" give "2019 / Drama"; with
                            // neither the string is empty and the previous text is kept.
                            val yearAndGenresString = "${if (it.metaContent.year != null) "${it.metaContent.year} / " else ""}${it.genresNames ?: ""}"
                            if (yearAndGenresString.isNotEmpty()) {
                                text = yearAndGenresString
                            }
                        }
                        // Opened from continue watching, the trailer is skipped so the episode can
                        // start at its saved position.
                        if (!fromContinueWatching) {
                            playTrailer()
                        }
                        viewModel.loadSeasons(it.metaContent.id!!)
                        viewModel.loadRecomends(it)
                    })

                    seasonsLiveData.observe(it, { seasons ->
                        if (seasons.isNullOrEmpty()) {
                            btnMoviePayOrPlay.visibility = View.GONE
                            return@observe
                        }
                        // No season from the arguments or a previous click means the first season
                        // is used; an id not in the list also falls back to index 0 below.
                        if (selectedSeasonId <= 0) {
                            selectedSeasonId = seasons[0].metaContent.id
                        }
                        var selected = false
                        for (position in seasons.indices) {
                            val season = seasons[position]
                            if (season.metaContent.id == selectedSeasonId) {
                                seasonAdapter.selectedItemIdx = position
                                selected = true
                                break
                            }
                        }
                        if (!selected) {
                            seasonAdapter.selectedItemIdx = 0
                            selectedSeasonId = seasons[0].metaContent.id
                        }

                        seasonAdapter.setList(seasons)

                        // Posting the scroll lets the list lay out the items just set before it
                        // scrolls to the selection.
                        Handler().post {
                            listSeasons.scrollToPosition(seasonAdapter.selectedItemIdx)
                        }

                        viewModel.loadEpisodes(selectedSeasonId)
                    })

                    episodesLiveData.observe(it, {
                        if (it.isNotEmpty()) {
                            if (isEpisodesLoadedFirstTime) {
                                // The episode comes from the arguments when one was given,
                                // otherwise the first in the list; an unknown id also falls back
                                // to the first.
                                selectedEpisodeId = if (selectedEpisodeId <= 0) it[0].metaContent.id else selectedEpisodeId
                                var selected = false
                                var itemForPlay: MetaContentDomain = it[0]
                                for (item in it) {
                                    if (item.metaContent.id == selectedEpisodeId) {
                                        itemForPlay = item
                                        selected = true
                                        break
                                    }
                                }
                                if (!selected) {
                                    itemForPlay = it[0]
                                }
                                selectedEpisodeId = itemForPlay.metaContent.id
                                episodesAdapter.updateData(it, selectedEpisodeId)
                                // Loading the chosen episode leads, via episodeLoadedLiveData, to
                                // onEpisodeSelected, which may start playback.
                                viewModel.loadEpisode(itemForPlay)
                                isEpisodesLoadedFirstTime = false
                                // No scroll happens when updateData found no matching episode and
                                // the index stayed at -1.
                                if (episodesAdapter.selectedEpisodeIdx != -1) {
                                    Handler().post {
                                        listEpisodes.scrollToPosition(episodesAdapter.selectedEpisodeIdx)
                                    }
                                }
                            } else {
                                episodesAdapter.updateData(it, selectedEpisodeId)
                            }
                        }
                    })

                    episodeDescriptionLiveData.observe(it, {
                        setDescription(it)
                    })

                    episodeLoadedLiveData.observe(it, {
                        onEpisodeSelected(it)
                    })

                    recomendsLiveData.observe(it, {
                        // The container is hidden when there are no recommendations, so an empty
                        // row takes no space.
                        moviesAdapter.setContent(it)
                        if (it.isNullOrEmpty()) {
                            recomendsContainer.visibility = View.GONE
                        } else {
                            recomendsContainer.visibility = View.VISIBLE
                        }
                    })

                    bookmarksLiveData.observe(it, {
                        bookmarksAdapter.setContent(it)
                    })

                    costAndDescriptionListLiveData.observe(it, {
                        updatePayButton(it)
                    })

                    mediaPositionListLiveData.observe(it, {
                        // Each saved-position result is handled once, so a repeated delivery of
                        // the same value, as after the view is recreated, does not reopen the
                        // resume dialog.
                        it.getContentIfNotHandled()?.let { d -> onMediaPositionsLoaded(d) }
                    })

                    progressBarLiveData.observe(it, {
                        if (it) {
                            showLoadingBlock()
                        } else {
                            hideLoadingBlock()
                        }
                    })

                    errorLiveData.observe(it, {
                        hideLoadingBlock()
                        Toast.makeText(mContext, it, Toast.LENGTH_LONG).show()
                    })
                }
            }
        }

        // The keys match those written by initArgs; a missing serial id reads as 0.
        val serialId = arguments!!.getLong("serialId", 0)
        selectedSeasonId = arguments!!.getLong("seasonId", -1)
        selectedEpisodeId = arguments!!.getLong("episodeId", -1)
        // The argument holds seconds; for example 125 becomes 125000 ms.
        argMediaPosition = arguments!!.getLong("mediaPosition", 0) * 1000
        fromContinueWatching = arguments!!.getBoolean("fromContinueWatching", false)

        viewModel.loadSerialById(serialId)
    }

    /**
     * Decides the start point of the selected episode from its saved position in seconds, then
     * plays it. A position of 10 s or less (for example 8 → 8000 ms) starts from 0; a longer one
     * (for example 95 → 95000 ms) asks whether to resume, where yes starts at 95000 and no or
     * closing starts at 0. An empty list plays at the current progress value.
     */
    private fun onMediaPositionsLoaded(d: List<MediaPositionDomain>) {
        if (d.isNotEmpty()) {
            val domain = d[0]
            val prog = domain.value * 1000
            if (prog - 10000L <= 0) {
                progress = 0
                playEposide()
            } else {
                val s = prog.toLong()
                val lastPos = DateUtils.formatHoursMinutesSecondsRelative(domain.value!!)
                val dialog = AlertDialogFragment.newInstanceTwoButtons(getString(R.string.dialog_title_alert), getString(R.string.dialog_text_play_from_saved_pos, lastPos), object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                        progress = s.toInt()
                        playEposide()
                    }

                    override fun doCancelClick() {
                        progress = 0
                        playEposide()
                    }

                    override fun doCloseClick() {
                        progress = 0
                        playEposide()
                    }
                }, getString(R.string.btn_yes), getString(R.string.btn_no_from_beginning))
                mContext.showMessageDialog(dialog)
            }
        } else {
            playEposide()
        }
    }

    /**
     * Passes DRM, asset and title data to the controller before a URL starts; the series, season
     * and description fields are sent only for episodes.
     */
    private fun setMovieParams(movieState: MetaContentState) {
        setDrmParams(movieState)
        val id = movieState.content.metaContent.id
        val parent = movieState.content.metaContent.seriesId
        val season = movieState.content.metaContent.seasonNumber
        val isEpisode = movieState.content.metaContent.type == MetaContentType.episode
        val title = movieState.content.metaContent.name
        val logo = movieState.content.logo
        val description = movieState.content.description
        controlLimeMoviePlayer!!.setAssetId(movieState.assetId)
        if (isEpisode) {
            controlLimeMoviePlayer!!.setEpisodeParams(id, parent, season, title, logo, description)
        }
        updateMovieNameInToolbar(movieState.content.metaContent.name)
    }

    private fun updateMovieNameInToolbar(movieName: String) {
        this.mResStringTitle = movieName
        updateToolbarTitle()
    }

    /**
     * The first DRM token wins when tokens exist: its first license server is used, or an empty
     * URL if it has none, and a null first token clears the DRM parameters. Without tokens the
     * state's license server and headers are used.
     */
    private fun setDrmParams(movieState: MetaContentState) {
        if (movieState.drmToken != null && movieState.drmToken.size > 0) {
            val drmToken = movieState.drmToken[0]
            if (drmToken != null) {
                var licenseUrl = ""
                if (drmToken.licenseServers != null && drmToken.licenseServers.isNotEmpty()) {
                    licenseUrl = drmToken.licenseServers[0]
                }
                controlLimeMoviePlayer!!.setDrmParams(DRMParams(drmToken.token, licenseUrl))
            } else {
                controlLimeMoviePlayer!!.setDrmParams(null)
            }
        } else {
            controlLimeMoviePlayer!!.setDrmParams(DRMParams(movieState.licenseServer, movieState.licenseServerHeaders))
        }
    }

    /**
     * The adapter's selected episode is preferred; a positive selectedEpisodeId is the fallback,
     * and with neither nothing is played.
     */
    private fun playEposide() {
        val episodeId = episodesAdapter.selectedEpisodeId() ?: selectedEpisodeId.takeIf { it > 0 } ?: return
        playContent(episodeId, false)
    }

    /**
     * Plays only when the serial has a positive id and a non-empty trailer URL; the flag then
     * keeps onEpisodeSelected from replacing the trailer.
     */
    private fun playTrailer() {
        val metaContentId = viewModel.serialLiveData.value?.metaContent?.id ?: 0L
        if (metaContentId > 0L) {
            if (!TextUtils.isEmpty(viewModel.serialLiveData.value?.trailerUrl)) {
                playContent(metaContentId, true)
                isTrailerStarted = true
            }
        }
    }

    /**
     * Loads the content state on a background dispatcher, then configures and starts the player on
     * the main thread. An episode starts its film URL at progress and passes the purchase flag; a
     * trailer passes an empty film URL, its trailer URL and no purchase. A null duration is sent
     * as 0.
     */
    private fun playContent(metaContentId: Long, isTrailer: Boolean) {
        uiScope.launch {
            val movieState = withContext(Dispatchers.Default, MovieStateWithDrmLoad(this@BaseNewSerialFragment, metaContentId))
            setMovieParams(movieState)
            setDrmParams(movieState)
            if (!isTrailer) {
                controlLimeMoviePlayer!!.startNewUrl(movieState.content.filmUrl, "", movieState.content.metaContent.id!!, movieState.content.logo, movieState.content.metaContent.name, movieState.content.metaContent.description, progress, isContentPurchased, movieState.content.metaContent.duration?.toLong()
                    ?: 0, false, movieState.content.providerId, startUrlCallback)
            } else {
                controlLimeMoviePlayer!!.startNewUrl("", movieState.content.trailerUrl, movieState.content.metaContent.id!!, movieState.content.logo, movieState.content.metaContent.name, movieState.content.metaContent.description, progress, false, movieState.content.metaContent.duration?.toLong()
                    ?: 0, false, movieState.content.providerId, startUrlCallback)
            }
        }
    }

    private fun updatePayButton(costAndDescription: CostAndDescription) {
        updatePayButton(Arrays.asList(costAndDescription))
    }

    /**
     * The literal string "null" is treated like an empty description and hides the view.
     */
    private fun setDescription(description: String) {
        tvDescription.visibility = View.VISIBLE
        if (TextUtils.isEmpty(description) || description == "null") {
            tvDescription.visibility = View.GONE
        } else {
            tvDescription.text = description
        }
    }

    /**
     * Renders the offers on the pay button. With none, a message is shown and closing it leaves
     * the screen. Any purchased offer shows the player and the lock text; otherwise playback stops
     * and a single offer shows its subscription or purchase price, while several show the lowest
     * cost, for example 149 out of 299, 149 and 199.
     */
    private fun updatePayButton(list: List<CostAndDescription>?) {
        isContentPurchased = false
        if (list.isNullOrEmpty()) {
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.message_purchase_options_empty), object : ABaseMessageActivity.MessageCallback {
                override fun onMessageClose() {
                    mContext.onBackPressed()
                }
            })
            return
        }
        // The first offer is the one shown when it is the only offer.
        val purchased = list[0]
        for (costAndDescription in list) {
            if (costAndDescription.isPurchased) {
                isContentPurchased = true
                break
            }
        }
        if (isContentPurchased) {
            btnMoviePayOrPlay.setText(R.string.btn_lock)
            controlLimeMoviePlayer!!.showPlayer()
        } else {
            controlLimeMoviePlayer!!.stop()
            controlLimeMoviePlayer!!.hidePlayer()
            if (list.size == 1) {
                val tag = purchased.type ?: ""
                when (tag) {
                    "svod", "fvod", "avod" -> btnMoviePayOrPlay.text = MoneyUtils.getString(mContext, R.string.subscribe_for, purchased.cost)
                    "tvod" -> btnMoviePayOrPlay.text = MoneyUtils.getString(mContext, purchased.cost)
                    else -> {
                        // A single offer of an unknown type hides the button and returns before
                        // the stored offer list is replaced.
                        btnMoviePayOrPlay.visibility = View.GONE
                        return
                    }
                }

            } else {
                var costValue = list[0].cost
                for (dl in list) {
                    if (dl.cost < costValue) costValue = dl.cost
                }
                btnMoviePayOrPlay.text = MoneyUtils.getString(mContext, costValue)
            }
        }
        costAndDescriptionList = list
        if (btnMoviePayOrPlay.visibility == View.GONE) {
            btnMoviePayOrPlay.visibility = View.VISIBLE
        }
    }

    protected fun onPayOrPlayButtonClicked() {
        playOrShowPurchaseDialog()
    }

    /**
     * По нажатию кнопки "Купить" - показать диалог с выбором опций покупки или сразу же начать покупку.
     */
    protected fun playOrShowPurchaseDialog() {
        // Pausing first keeps the player from running behind any dialog opened below.
        controlLimeMoviePlayer!!.pause()
        if (costAndDescriptionList.size == 0) return
        if (isContentPurchased) {
            // Opened from continue watching, playback starts at the position from the arguments;
            // otherwise saved positions are loaded and onMediaPositionsLoaded picks the start.
            if (fromContinueWatching) {
                progress = argMediaPosition.toInt()
                playEposide()
            } else viewModel.loadMediapositions(episodesAdapter.selectedEpisodeId())
        } else {
            val paymentSettings = PreferenceUtils.getPaymentSettings()
            // With several offers a label is built for each: tvod entries include their price and
            // offer duration, the others read as a subscription price, and every svod service id
            // is collected for the web form.
            if (costAndDescriptionList.size > 1) {
                var hasPurchase = false
                val subscriptionItems = arrayOfNulls<String>(costAndDescriptionList.size)
                val medianetSubscriptionServiceExtIds: MutableList<Long> = ArrayList()
                for (i in costAndDescriptionList.indices) {
                    val itemDescription = costAndDescriptionList[i]
                    val item: String
                    if (itemDescription.type == "tvod") {
                        item = MoneyUtils.getString(mContext, itemDescription.cost, itemDescription.type, itemDescription.purchaseOfferDurationSec)
                        hasPurchase = true
                    } else {
                        item = MoneyUtils.getString(mContext, R.string.subscribe_for, itemDescription.cost)
                    }
                    subscriptionItems[i] = item
                    if (itemDescription.type == "svod") {
                        medianetSubscriptionServiceExtIds.add(itemDescription.serviceId)
                    }
                }
                // Payment rule 2 replaces every purchase with the configured message and image.
                if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 2) {
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage)
                    return
                } else if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 1 && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                    // Under payment rule 1 in the MEDIANET variant, a set without tvod offers but
                    // with svod services goes straight to the web form.
                    if (!hasPurchase && medianetSubscriptionServiceExtIds.size > 0) {
                        processPayOnMedianetWebPortal(medianetSubscriptionServiceExtIds)
                        return
                    }
                }
                mContext.showDialog(AlertDialogFragment.newInstanceList(getString(R.string.dialog_title_pay_option), subscriptionItems) { item ->
                    if (isAdded) {
                        val description = costAndDescriptionList[item]
                        if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 2) {
                            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage)
                            return@newInstanceList
                        } else if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 1 && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && description.type == "svod") {
                            processPayOnMedianetWebPortal(Arrays.asList(description.serviceId))
                            return@newInstanceList
                        }
                        processPay(description)
                    }
                })
            } else {
                // A single offer follows the same rules, then asks for confirmation before paying.
                val description = costAndDescriptionList[0]
                if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 2) {
                    mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage)
                    return
                } else if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 1 && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && description.type == "svod") {
                    val exceptionSvodServiceIds = Arrays.asList(description.serviceId)
                    processPayOnMedianetWebPortal(exceptionSvodServiceIds)
                    return
                }
                val buyString = MoneyUtils.getQuestionBuyString(mContext, description.cost, description.type, description.purchaseOfferDurationSec)
                val dialog = AlertDialogFragment.newInstanceOkCancel(mContext.getString(R.string.dialog_title_alert), buyString, object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                        processPay(description)
                    }
                })
                mContext.showDialog(dialog)
            }
        }
    }

    private fun stopPlayAsPossible() {
        // Pauses the player half a second later on the looper of the calling thread.
        val dTime = (500).toLong()
        val handler = Handler()
        val runnable = Runnable { controlLimeMoviePlayer!!.pause() }
        handler.postDelayed(runnable, dTime)
    }

    /**
     * Stops any running intro thread first so that only one is active.
     */
    private fun startMessageThread(mIntroViewVodState: IntroViewVodUtils.IntroViewVodState) {
        stopThread()
        startThread(mIntroViewVodState)
    }

    private fun stopThread() {
        if (introMessageThread != null) {
            introMessageThread!!.stopHandler()
        }
    }

    /**
     * The flag asks the new thread to start in its last stage; onResume uses it when the previous
     * thread was paused there.
     */
    private fun startThread(mIntroViewVodState: IntroViewVodUtils.IntroViewVodState, isLastEtap: Boolean) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext!!, mIntroViewVodState, this, controlLimeMoviePlayer, isLastEtap)
        introMessageThread!!.start()
    }

    private fun startThread(mIntroViewVodState: IntroViewVodUtils.IntroViewVodState) {
        introMessageThread = IntroViewVodUtils.IntroViewMessageThread(mContext!!, mIntroViewVodState, this, controlLimeMoviePlayer)
        introMessageThread!!.start()
    }

    /**
     * Takes the rule and offer ids from costData, which processPay must have set. A free state
     * plays the episode directly; any other state sends the buy event.
     */
    fun startPaidMovie() {
        mRuleId = costData.ruleId
        purchaseOfferId = costData.purchaseOfferId
        mIntroState = mIntroViewVodState
        if (mIntroViewVodState == IntroViewVodUtils.IntroViewVodState.STATE_FREE) {
            playEposide()
        } else {
            sendBuy()
        }
    }


    fun onCancelIntroView() {
        changeVisibilityOfPayButton(true)
    }

    /**
     * After the connection returns, the selected episode is restarted only if the player is not
     * already playing.
     */
    private val playerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER -> {
                    val fragment = (LimeMoviePlayer.getInstance(mContext!!) as LimeMoviePlayer)
                    if (fragment.isPlaying) return
                    playEposide()
                }
            }
        }
    }

    /**
     * Changes only whether the button can be pressed; its visibility is left as it is.
     */
    protected open fun changeVisibilityOfPayButton(visible: Boolean) {
        btnMoviePayOrPlay.isEnabled = visible
    }

    /**
     * Asks before an intro: agreeing plays the episode with seeking disabled and starts the
     * message thread, while cancelling or closing resumes the player and re-enables the pay
     * button.
     */
    private fun startIntroLogic(message: String) {
        mContext.showDialog(AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert), message, object : ADialog.ABtnListener() {
            override fun doOkClick() {
                introStarted = true
                playEposide()
                controlLimeMoviePlayer!!.setCanSeek(false)
                startMessageThread(mIntroViewVodState)
            }

            override fun doCancelClick() {
                introStarted = false
                controlLimeMoviePlayer!!.resume()
                onCancelIntroView()
            }

            override fun doCloseClick() {
                introStarted = false
                controlLimeMoviePlayer!!.resume()
                onCancelIntroView()
            }
        }))
    }

    protected abstract fun getOldMovieFragment(movie: MetaContentDomain): BaseFragment

    /**
     * Marks the intro finished even when there is no movie to buy. The episode id comes from the
     * adapter selection, so an episode must be selected.
     */
    private fun buyContent(movie: MovieDomain?) {
        introIsFinished = true
        val episodeId = episodesAdapter.selectedEpisodeId()!!
        if (movie == null) {
            return
        }
        mContext.runOnUiThread {
            // With a movie record its android id is sent and flagged when non-empty; otherwise the
            // cast requires the object to be a MetaContentDomain and an empty id is sent.
            if (movie.movie != null) {
                BusProvider.getInstanceBus().post(BuyContentEvent(0, episodeId, movie.movie.androidId, movie.contentPackageId, mRuleId, movie.movie.name, !TextUtils.isEmpty(movie.movie.androidId), purchaseOfferId))
            } else {
                val metaContent = movie as MetaContentDomain
                BusProvider.getInstanceBus().post(BuyContentEvent(0, episodeId, "", metaContent.contentPackageId, mRuleId, metaContent.metaContent.name, false, purchaseOfferId))
            }
        }
    }

    override fun sendBuy() {
        // Waits until the fragment is at least started, loads the movie off the main thread and
        // then posts the buy event.
        uiScope.launchWhenStarted {
            val movie = withContext(Dispatchers.Default, BaseNewSerialFragmentSendBuyMovieClosure1x1(this@BaseNewSerialFragment))
            buyContent(movie)
        }
    }

    private fun isAccountBlocked(): Boolean {
        val serviceAccount = MetaDataManager.getServiceAccount()
        // The service account must already be loaded, since a null account throws here. A blocked
        // account also stops playback and offers a dialog whose button leaves the screen.
        val isBlocked = serviceAccount!!.serviceAccountState == ServiceAccountState.BLOCKED
        if (isBlocked) {
            controlLimeMoviePlayer!!.stop()
            val message = mContext.getString(R.string.message_account_is_partial_blocked)
            val dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert), message, object : ADialog.ABtnListener() {
                override fun doOkClick() {
                    mContext!!.onBackPressed()
                }
            })
            mContext.showDialog(dialog)
        }
        return isBlocked
    }

    protected open fun onVodBuySuccessEvent(event: ByVodMovieSuccessEvent) {
        mContext.showMessageOnTop(R.string.message_purchase_success)
        changeVisibilityOfPayButton(false)
        onBuySuccessPlayerResume()
    }

    /**
     * An intro that was already playing is resumed; otherwise the episode starts from progress.
     * Seeking is enabled again and the intro thread stopped and marked finished, so onResume will
     * not restart it.
     */
    fun onBuySuccessPlayerResume() {
        if (introStarted) {
            controlLimeMoviePlayer!!.resume()
        } else {
            playEposide()
        }
        controlLimeMoviePlayer!!.setCanSeek(true)
        stopThread()
        introIsFinished = true
    }

    /**
     * Marks the paid offer active and redraws the button from that single offer.
     */
    protected open fun onSuccessPay(event: SuccessPayEvent?) {
        costData.isActive = true
        updatePayButton(costData)
        changeVisibilityOfPayButton(true)
    }

    /**
     * Rule 2 shows the configured payment message; under rule 1 in the MEDIANET variant a
     * not-enough-money error opens the tvod form.
     */
    protected open fun onPurchaseError(event: PurchaseErrorEvent?) {
        val paymentSettings = PreferenceUtils.getPaymentSettings()
        if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 2) {
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage)
        } else if (paymentSettings.paymentRule != null && paymentSettings.paymentRule == 1 && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            if (event!!.isNotEnoughMoneyError) {
                MedianetAuthorizationWebFormActivity.showSubscriptionFormTVOD(mContext, null)
            }
        }
    }

    /**
     * Stores the offer for later steps and checks the profile PIN for a purchase (tvod) or a
     * subscription (every other type). When allowed, tvod goes through startPaidMovie, and svod,
     * avod and fvod through the service loader; other types do nothing. The demo-user check runs
     * first, so the blocked-account dialog appears only for non-demo users.
     */
    protected fun processPay(data: CostAndDescription) {
        costData = data
        var operationType = CheckProfilePin.OpType.Subscribe
        val type = data.type
        if (!TextUtils.isEmpty(type) && type == "tvod") {
            operationType = CheckProfilePin.OpType.Purchase
        }
        CheckProfilePin(mContext, operationType).checkPin(object : CheckProfilePin.CheckProfilePinCallbacks {
            override fun onOperationAllowed() {
                // Setting a state that is not free makes startPaidMovie send the buy event instead
                // of playing.
                mIntroViewVodState = IntroViewVodUtils.IntroViewVodState.STATE_NOT_PURCHASED_NO_INTRO_VIEW
                if (!TextUtils.isEmpty(type) && type == "tvod") {
                    if (!AccessToContentManager.isBlockedByDemoUser(mContext) && !isAccountBlocked()) {
                        startPaidMovie()
                    }
                } else if (!TextUtils.isEmpty(type)
                        && (type == "svod" || type == "avod" || type == "fvod")) {
                    // The loader reports back here; success marks the offer active and redraws the
                    // button, failure shows the loader's message.
                    val playerListener = ServicesUpdatedEvent.Callback { success, message ->
                        if (success) {
                            costData.isActive = true
                            updatePayButton(costData)
                        } else {
                            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, message)
                        }
                    }
                    if (!AccessToContentManager.isBlockedByDemoUser(mContext) && !isAccountBlocked()) {
                        ContentByServicesLoader(context, costData, playerListener).execute()
                    }
                }
            }

            override fun onOperationNotAllowed() {}
        })
    }

    /**
     * Walks up the parents of parentServiceId and returns the ids that have no parents. For
     * example, with service 5 having parent 3 and service 3 having none, getRootService(map, 7, 5)
     * returns {3}. An empty map or an unknown parent returns {childServiceId}. The parent links
     * must not form a cycle, since there is no visited set and the recursion would not end.
     */
    fun getRootService(mapAllServices: HashMap<Long, ServiceDomain>?, childServiceId: Long, parentServiceId: Long): Set<Long> {
        val roots: MutableSet<Long> = HashSet()
        if (mapAllServices == null || mapAllServices.isEmpty()) {
            roots.add(childServiceId)
            return roots
        }
        val serviceDomain = mapAllServices[parentServiceId]
        if (serviceDomain == null) {
            roots.add(childServiceId)
            return roots
        }
        val parents = serviceDomain.parents
        if (parents == null || parents.isEmpty()) {
            roots.add(parentServiceId)
        } else {
            for (id in parents) {
                val copyRoots = getRootService(mapAllServices, parentServiceId, id)
                roots.addAll(copyRoots)
            }
        }
        return roots
    }

    /**
     * Maps the service ids to external ids off the main thread once the fragment is started, then
     * opens the svod subscription form with them.
     */
    private fun processPayOnMedianetWebPortal(medianetSubscriptionServiceExtIds: List<Long>) {
        uiScope.launchWhenStarted {
            val externalIds = withContext(Dispatchers.Default, BaseNewSerialFragmentProcessPayOnMedianetWebPortalExternalIdsClosure1x1(this@BaseNewSerialFragment, medianetSubscriptionServiceExtIds))
            MedianetAuthorizationWebFormActivity.showSubscriptionFormSVOD(mContext, externalIds)
        }

    }

    protected open fun initScreenParams() {
        val res = resources
        val width = res.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val height = res.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        // Season-sized images are 80% of the movie size, for example 200×300 px gives 160×240 px.
        val seasonWidth = (width * 0.8).toInt()
        val seasonHeight = (height * 0.8).toInt()
        seasonScreenFetcher = IconFetcher.buildItemCrop(getActivity(), seasonHeight, seasonWidth)
        movieScreenFetcher = IconFetcher.buildItemCrop(getActivity(), width, height)
    }

    private fun iniListRecomends() {
        listRecomends.layoutManager = LinearLayoutManager(activity).also { it.orientation = LinearLayoutManager.HORIZONTAL }
        moviesAdapter = MoviesAdapter(activity!!, null, movieScreenFetcher, object : MoviesAdapter.OnItemClickCallback {
            override fun onClick(movieDomain: MetaContentDomain) {
                onMovieItemClicked(movieDomain)
            }
        }, uiScope)
        listRecomends.adapter = moviesAdapter
    }

    fun showPlayer() {
        LimeMoviePlayer.getInstance(mContext!!).showPlayer()
    }

    /**
     * Clears per-episode flags and hides the player before switching. A serial reloads this screen
     * from its first season and episode and scrolls to the top; any other item has its details
     * loaded off the main thread and replaces the top fragment with the subclass's movie screen.
     */
    fun onMovieItemClicked(movieDomain: MetaContentDomain) {
        isTrailerStarted = false
        argMediaPosition = 0
        fromContinueWatching = false
        isContentPurchased = false
        controlLimeMoviePlayer!!.pause()
        controlLimeMoviePlayer!!.hidePlayer()
        if (movieDomain.isSerial()) {
            isEpisodesLoadedFirstTime = true
            selectedSeasonId = -1
            selectedEpisodeId = -1
            viewModel.loadSerialById(movieDomain.metaContent.id!!)
            scrollToUp()
        } else {
            uiScope.launch {
                val movie = withContext(Dispatchers.Default, MovieDetailsLoad(movieDomain, this@BaseNewSerialFragment))
                showOldMovieFragment(getOldMovieFragment(movie))
            }
        }
    }

    private fun showOldMovieFragment(movie: BaseFragment) {
        mContextCaster.castTablet().replaceTopFragment(movie)
    }

    private fun prepareViewModel(): NewSerialViewModel {
        // Scoped to this fragment, so the same view model and its loaded data survive view
        // recreation.
        return ViewModelProviders.of(this).get(NewSerialViewModel::class.java)
    }

    /**
     * Shows seasons with the one at selectedItemIdx marked by the sign view, white bold text, and
     * gray regular text for the others.
     */
    inner class SeasonAdapter(val context: Context, data: List<SerialSeasonDomain>?, val onItemClicked: (position: Int) -> Unit) : BaseRecyclerArrayAdapter<SerialSeasonDomain, SeasonAdapter.SeasonViewHolder>(context, 0, data) {
        var selectedItemIdx = 0

        val selectedColor = R.color.white
        val unselectedColor = Color.parseColor("#AAAAAA")

        val typefaceBold = Typeface.createFromAsset(context.assets, "fonts/Roboto-Bold.ttf")
        val typefaceRegular = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonAdapter.SeasonViewHolder {
            val view = mInflater.inflate(R.layout.season_item, parent, false)
            return SeasonViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: SeasonAdapter.SeasonViewHolder, position: Int) {
            val it = getItem(position)!!
            val episodeName = it.metaContent.episodeName
            // The season's own name is used only when the config allows it and the name is not
            // empty; otherwise a numbered label is built from the season number.
            val name = if (!ConfigManager.inst.seasonNameDisplayed() || TextUtils.isEmpty(episodeName)) {
                getString(R.string.episode_season_number, it.seasonNumber)
            } else episodeName

            viewHolder.tvSeasonName.text = name

            return if (selectedItemIdx == position) {
                viewHolder.viewSelectedSign.visibility = View.VISIBLE
                val color = ContextCompat.getColor(context, selectedColor)
                viewHolder.tvSeasonName.setTextColor(color)
                viewHolder.tvSeasonName.typeface = typefaceBold
            } else {
                viewHolder.viewSelectedSign.visibility = View.INVISIBLE
                viewHolder.tvSeasonName.setTextColor(unselectedColor)
                viewHolder.tvSeasonName.typeface = typefaceRegular
            }.also {
                // The tap updates the highlight before telling the fragment, which then loads that
                // season's episodes.
                viewHolder.itemView.setOnClickListener {
                    selectedItemIdx = position
                    notifyDataSetChanged()
                    onItemClicked(position)
                }
            }
        }

        fun selectedSeason(): SerialSeasonDomain {
            // Index 0 by default, so with an empty list this call fails.
            return getItem(selectedItemIdx)!!
        }

        inner class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var data: String
            var tvSeasonName: AnyTextView = itemView.findViewById(R.id.tvSeasonName)
            var viewSelectedSign: View = itemView.findViewById(R.id.selectedSign)

            init {
                // In tablet mode the text is enlarged to 25sp and the selection sign widened to
                // 90dp.
                if (BaseApp.getInstance().appMode == EAppMode.TABLET_MODE) {
                    tvSeasonName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
                    val layoutParams = viewSelectedSign.layoutParams
                    layoutParams.width = DpPxUtils.convertDpToPixel(90f, context).toInt()
                    viewSelectedSign.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Shows episodes with the one at selectedEpisodeIdx highlighted; -1 means none. The episodeId
     * parameter is not read: init always selects with id 0.
     */
    inner class EpisodesAdapter(val context: Context, data: List<MetaContentDomain>, episodeId: Long, val onItemClicked: (position: Int) -> Unit) : BaseRecyclerArrayAdapter<MetaContentDomain, EpisodesAdapter.ViewHolder>(context, R.layout.list_item_series_new_phone, data) {
        var selectedEpisodeIdx = -1

        private val mRequestManager: RequestManager = Glide.with(context)

        init {
            updateData(data, 0L)
        }

        /**
         * Finds the index of selectedEpisodeId before replacing the list; with no match it stays
         * -1, and if ids repeat the last match wins.
         */
        fun updateData(episodes: List<MetaContentDomain>, selectedEpisodeId: Long) {
            selectedEpisodeIdx = -1

            for (idx in episodes.indices) {
                if (episodes[idx].metaContent.id == selectedEpisodeId) {
                    selectedEpisodeIdx = idx
                }
            }

            setList(episodes)
        }

        /**
         * Yields null when nothing maps to an episode, which lets playEposide fall back to
         * selectedEpisodeId.
         */
        fun selectedEpisodeId() = getItem(selectedEpisodeIdx)?.metaContent?.id

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = mInflater.inflate(R.layout.list_item_series_new_phone, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(vH: ViewHolder, pos: Int) {
            // From API 21 the selected row is raised with elevation; older versions rely on a
            // selector background and the selected state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (pos == selectedEpisodeIdx) {
                    vH.logoWrap.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_list_item_selected))
                    vH.logoWrap.translationZ = 120f
                    vH.logoWrap.elevation = 120f
                } else {
                    vH.logoWrap.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                    vH.logoWrap.translationZ = 0f
                    vH.logoWrap.elevation = 0f
                }
            } else {
                vH.logoWrap.setBackgroundColor(ContextCompat.getColor(context, R.color.font_tab_btn_green_selector_inverse))
                vH.logoWrap.isSelected = pos == selectedEpisodeIdx
            }

            // Thumbnails are sized from seasonScreenFetcher, the same fetcher that builds their
            // URLs.
            vH.ivSeriesLogo.layoutParams = FrameLayout.LayoutParams(seasonScreenFetcher.imageWidth, seasonScreenFetcher.imageHeight)

            val domain = getItem(pos)!!
            // Falls back to a placeholder when loading fails and caches both source and resized
            // images on disk.
            mRequestManager.load(seasonScreenFetcher.fullUrl(domain.firstScreenshotOrLogo))
                    .error(R.drawable.ic_placeholder_programm_res)
                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(vH.ivSeriesLogo)
            // The highlight moves before the fragment is told, and onEpisodeClicked then loads the
            // episode.
            vH.itemView.setOnClickListener {
                selectedEpisodeIdx = pos
                notifyDataSetChanged()
                onItemClicked(pos)
            }
            vH.tvSeriesName.text = "${domain.metaContent.episodeNumber}. ${domain.metaContent.episodeName}"

            // The play icon marks episodes the view model reports as purchased.
            if (viewModel.isPurchased(domain.metaContent.id!!) == true) {
                vH.ivPlay.visibility = View.VISIBLE
            } else {
                vH.ivPlay.visibility = View.GONE
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvSeriesName: TextView = itemView.findViewById(R.id.tvSeriesName)
            var ivSeriesLogo: ImageView = itemView.findViewById(R.id.ivSeriesLogo)
            var logoWrap: FrameLayout = itemView.findViewById(R.id.logoWrap)
            var ivPlay: ImageView = itemView.findViewById(R.id.ivPlay)

            init {
                // In tablet mode the episode title is enlarged to 20sp.
                if (BaseApp.getInstance().appMode == EAppMode.TABLET_MODE) {
                    tvSeriesName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                }
            }
        }
    }

    companion object {
        /**
         * Builds the arguments read in onViewCreated. A series fills only the serial id, a season
         * adds its own id, and an episode adds its parent as the season; any other type leaves all
         * three at -1. For example an episode 42 with parent 7 in series 3 gives 3, 7 and 42.
         * mediaPosition is in seconds.
         */
        fun initArgs(metaContent: MetaContent, mediaPosition: Long = 0, fromContinueWatching: Boolean = false): Bundle {
            var seriesId = -1L
            var seasonId = -1L
            var episodeId = -1L

            if (metaContent.type == MetaContentType.series) {
                seriesId = metaContent.id!!
            } else if (metaContent.type == MetaContentType.season) {
                seriesId = metaContent.seriesId!!
                seasonId = metaContent.id!!
            } else if (metaContent.type == MetaContentType.episode) {
                seriesId = metaContent.seriesId!!
                seasonId = metaContent.parent!!
                episodeId = metaContent.id!!
            }

            return Bundle().apply {
                putLong("serialId", seriesId)
                putLong("seasonId", seasonId)
                putLong("episodeId", episodeId)
                putLong("mediaPosition", mediaPosition)
                putBoolean("fromContinueWatching", fromContinueWatching)
            }
        }
    }
}
