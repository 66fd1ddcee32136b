/*
 * Plays a channel programme or an NPVR recording through a ControlLimeChannelPlayer, and shows or
 * hides that player depending on the promo state of the channel's service. onCreate reads the
 * channel id, selected EPG id, record URL and start progress from the arguments. onActivityCreated
 * starts an EpgStateLoader, whose result sets the play state and posts to startNpvrHandler. That
 * handler fetches the EPG entry when one was selected and then starts the first URL in
 * initFirstNpvr. initFirstNpvr restarts the promo loader, whose ServiceDomain reaches initViews;
 * initViews sets mPlayerEnable and posts MSG_SHOW_DIALOG so the main-thread handler updates the
 * services prompt and starts or stops the player. Between onResume and onPause a receiver resumes
 * playback after the connection comes back.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import java.text.SimpleDateFormat

import tv.beenius.mobile.balticum.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EMyItem
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.loaders.EpgStateLoader
import tv.caldalin.android.lime.mobile.loaders.async.PromoServiceByIdLoader
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.PromoManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.channels.EpgPlayState
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy1Fragment
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.Player

/**
 * The fragment is itself the callbacks object for the promo loader, because reloadEpg passes this.
 * So onCreateLoader here builds a PromoServiceByIdLoader, while the EPG state loader uses the
 * separate epgPlayStateLoaderCallbacks object.
 */
abstract class BasePlayerFragment(iFrame: IFrame) :
    BaseListLoaderFragment<ServiceDomain>(iFrame),
    View.OnKeyListener,
    EpgPlayListener,
    CheckSubscriptionManager.CheckSubscriptionCallback {
    private val TAG = "ControlPlayerData"

    /**
     * Used only to print wall-clock time with milliseconds in the first-frame log line.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss, SSS")

    @BindView(tv.caldalin.android.lime.mobile.R.id.mediaPlayer)
    @JvmField internal var mediaPlayer: View? = null

    /**
     * Shown with availableMessage only when the player is disabled and the promo manager has a
     * domain; a click opens the services screen.
     */
    @BindView(R.id.btnDialogOk)
    @JvmField internal var btnShowServices: Button? = null

    @BindView(R.id.availableMessage)
    @JvmField internal var availableMessage: TextView? = null

    /**
     * Created in onCreateView, so it is null before the view exists; every use here checks for
     * null.
     */
    protected var controlLimeChannelPlayer: ControlLimeChannelPlayer? = null

    private var unbinder: Unbinder? = null

    protected var lastOrientation = 0
    /**
     * Built once, on the first initViews call. It is handed to the controller only if the
     * controller already exists at that moment.
     */
    private var callback: Player.Callback? = null
    /**
     * Stays false until the promo state is 0 or 4; states 1 or 3 clear it, and any other state
     * keeps the previous value.
     */
    private var mPlayerEnable = false
    /**
     * reloadEpg sets this to null, so the next initViews builds a new PromoManager instead of
     * updating the old one.
     */
    private var promoManager: PromoManager? = null
    /**
     * Set to false in onCreateView and true in onDestroyView; while it is true, checkPlayerStatus
     * stops and hides the player.
     */
    private var isDestroy = false
    private var mChannelId: Long = 0
    private var mSelectedEpgDomainId: Long = 0

    /**
     * Null when the argument is absent, and an empty string when the argument is present but null.
     */
    private var mSelectedRecordProgramUrl: String? = null

    /**
     * True only for a non-empty record URL; only then are the NPVR offsets loaded and passed to
     * the player.
     */
    private var mIsRecord = false

    // с инкрементом отступа времени начала записи в минутах
    private var mRecordIncMin = 0

    // с декрементом отступа времени окончания записи в минутах
    private var mRecordDecMin = 0

    /**
     * Chosen per instance and destroyed together with ID_PROMO_LOADER in destroyLoaders.
     */
    protected var mChannelLoaderId = BaseFragment.RANDOM.nextInt()

    /**
     * Int.MIN_VALUE is the marker for "no start position". initFirstNpvr passes a position to
     * initFirstUrl only when the value differs from this marker.
     */
    private var mEpgProgress = Int.MIN_VALUE.toLong()

    /**
     * Restarted with onStop then onStart every time checkPlayerStatus finds the player enabled,
     * and stopped when it is disabled.
     */
    private val checkSubscriptionManager = CheckSubscriptionManager()

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            // Only the reconnect broadcast is handled; intents without an action are ignored.
            if (action == ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER) {
                // если плеер можно поставить на паузу, продолжаем с сохранённой позиции
                if (controlLimeChannelPlayer != null && controlLimeChannelPlayer!!.canPause()) {
                    val epgDomain = if (controlLimeChannelPlayer == null) {
                        null
                    } else {
                        controlLimeChannelPlayer!!.playedEpg
                    }
                    // Example: a saved position of 12000 ms becomes 7000 ms, then the EPG start
                    // time in epoch ms is added to make an absolute position. A position of 3000
                    // stays 3000. When there is no EPG or no start date, 0 is added.
                    mEpgProgress = intent.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION, 0).toLong()
                    if (mEpgProgress > 5000) {
                        mEpgProgress -= 5000
                    }
                    mEpgProgress =
                        mEpgProgress + (epgDomain?.epg?.startDate?.time ?: 0)
                    initFirstNpvr(
                        if (controlLimeChannelPlayer == null) null else controlLimeChannelPlayer!!.playedEpg,
                        isResumePlay = true
                    )
                } else {
                    // When the player cannot pause, or there is no controller, playback restarts
                    // through the normal path, and mEpgProgress keeps whatever value it had.
                    startNpvr()
                }
            }
        }
    }
    /**
     * Bound to the main looper, so view visibility and player calls run on the UI thread whatever
     * thread posts the message.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SHOW_DIALOG) {
                // Both views are hidden first and shown again only for a disabled player that has
                // promo data; checkPlayerStatus still runs when the views are unbound.
                if (btnShowServices != null && availableMessage != null) {
                    btnShowServices?.visibility = View.GONE
                    availableMessage?.visibility = View.GONE
                    if (!mPlayerEnable && promoManager?.domain != null) {
                        btnShowServices?.visibility = View.VISIBLE
                        availableMessage?.visibility = View.VISIBLE
                    }
                }
                checkPlayerStatus()
            }
        }
    }

    /**
     * Does nothing once the fragment is detached. A disabled or destroyed player is stopped and
     * hidden along with subscription checking. An enabled one is switched to full screen if
     * needed, shown, and its subscription check is restarted.
     */
    private fun checkPlayerStatus() {
        if (!isAdded) return
        if (!mPlayerEnable || isDestroy) {
            if (controlLimeChannelPlayer != null) {
                controlLimeChannelPlayer!!.onStop()
                controlLimeChannelPlayer!!.hidePlayer()
            }
            checkSubscriptionManager.onStop()
        } else {
            if (controlLimeChannelPlayer == null || !controlLimeChannelPlayer!!.isFullScreen) {
                controlLimeChannelPlayer?.onFullScreen()
            }
            if (controlLimeChannelPlayer != null) {
                controlLimeChannelPlayer!!.showPlayer()
            }
            // Stopping first means a repeated MSG_SHOW_DIALOG restarts the existing check instead
            // of starting a second one.
            checkSubscriptionManager.onStop()
            checkSubscriptionManager.onStart(promoManager, this)
        }
    }

    /**
     * Reads the plain "channelId" key that reloadEpg writes, not ARGS_CHANNEL_ID; a missing bundle
     * gives channel 0.
     */
    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<ServiceDomain?> {
        val channelId = args?.getLong("channelId")
        return PromoServiceByIdLoader(
            channelId ?: 0,
            context
        ) as Loader<ServiceDomain?>
    }

    /**
     * Receives the promo ServiceDomain, updates or creates the PromoManager and maps its state to
     * mPlayerEnable. The visible effect is posted to the handler, so it happens after this method
     * returns.
     */
    override fun initViews(idLoader: Int, serviceDomain: ServiceDomain?) {
        if (promoManager != null) promoManager?.domain = serviceDomain
        else promoManager = PromoManager(serviceDomain)

        val stateOfService = promoManager?.getState()

        if (stateOfService == 1 || stateOfService == 3) {
            mPlayerEnable = false
            Log.i(TAG, "initViews $mPlayerEnable")
        } else if (stateOfService == 0 || stateOfService == 4) {
            mPlayerEnable = true
        }

        handler.sendEmptyMessage(MSG_SHOW_DIALOG)
        // The callback logs when the first frame appears and finishes the CLICK_ON_ITEM time
        // metric. Only when finishEvent returns true does it call startAddOttSpy.
        if (callback == null) {
            callback = Player.Callback { time, channelId ->
                Log.d(
                    TAG,
                    "Время появления изображения: " + dateFormat.format(
                        System.currentTimeMillis()
                    ) + " ms"
                )
                val result = BaseApp.getInstance().getTimeMetricsManager().finishEvent(
                    TimeMetricsManager.Event.CLICK_ON_ITEM, TAG,
                    "Время запуска канала: ",
                    time, channelId
                )
                if (result && controlLimeChannelPlayer != null) {
                    controlLimeChannelPlayer?.startAddOttSpy()
                }
            }
            if (controlLimeChannelPlayer != null) {
                controlLimeChannelPlayer!!.isShowLoadingBlock(callback)
            }
        }
        if (isAdded) hideLoadingBlock()
    }

    override fun subscriptionEnd() {}

    /**
     * Example: initArgs(5, 0, "", 0) gives mChannelId 5, no selected EPG, mIsRecord false and
     * mEpgProgress left at the marker, because only progress above 0 is stored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args?.containsKey(ARGS_SELECTED_EPG_ID) == true) {
            val selectedEpgId = arguments?.getLong(ARGS_SELECTED_EPG_ID)
            mSelectedEpgDomainId = selectedEpgId ?: 0
        }
        if (arguments?.containsKey(ARGS_SELECTED_RECORD_URL) == true) {
            val selectedRecordProgramUrl = arguments?.getString(ARGS_SELECTED_RECORD_URL)
            mSelectedRecordProgramUrl = selectedRecordProgramUrl ?: ""
        }
        val epgProgress = arguments?.getLong(ARGS_EPG_PROGRESS)
        val epgProgressLong = epgProgress ?: 0
        if (epgProgressLong > 0) {
            mEpgProgress = epgProgressLong
        }
        if (mSelectedRecordProgramUrl != null) {
            mIsRecord = mSelectedRecordProgramUrl!!.isNotEmpty()
        }
        // A record needs a non-null context here; the offsets stay 0 when no stored NPVR record
        // matches the EPG id.
        if (mIsRecord) {
            val record = NpvrWorker.getByEpgId(
                context!!, mSelectedEpgDomainId)
            if (record != null && record.npvrRecord != null) {
                mRecordIncMin = record.npvrRecord.incMin
                mRecordDecMin = record.npvrRecord.decMin
            }
        }
        val channelId = arguments?.getLong(ARGS_CHANNEL_ID)
        mChannelId = channelId ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // mResIdLayout comes from the base class; views are bound only if inflation produced a
        // root.
        val root = inflater.inflate(mResIdLayout, container, false)
        if (root != null) unbinder = ButterKnife.bind(this, root)
        isDestroy = false
        controlLimeChannelPlayer = ControlLimeChannelPlayer(mContext, this)
        // Each new view puts the controller into record mode; onDestroyView clears this again
        // unless the activity is finishing.
        controlLimeChannelPlayer?.setRecordPlayer(true)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        bundle.putLong(ARGS_CHANNEL_ID, mChannelId)
        btnShowServices?.setOnClickListener { v: View -> showServices(v) }
        // The EPG state loader reads ARGS_CHANNEL_ID from this bundle; restartLoader drops any
        // earlier loader with the same id.
        mContext.supportLoaderManager
            .restartLoader(mChannelLoaderId, bundle, epgPlayStateLoaderCallbacks)
    }

    /**
     * The button is disabled for 1500 ms to absorb repeated taps. The player screen is then
     * popped, and either the web login form or a services fragment is opened, depending on build
     * variant and app mode.
     */
    private fun showServices(v: View) {
        v.isEnabled = false
        Handler().postDelayed({
            if (isAdded) v.isEnabled = true
        }, 1500)
        val tabletActivity = mContextCaster.castTablet()
        tabletActivity.onBackPressed()
        if (EAppVariant.isUseWebFormForLogin(
                BaseBuildConfigConstants.APP_VARIANT
            )
        ) {
            AuthorizationWithWebFormManager.showWebForm(mContext)
            return
        }
        // Phone mode opens the settings services screen; any other mode opens the My section at
        // SERVICES.
        if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
            tabletActivity.addFragmentOnTop(SettingsServicesFragment.newInstance())
        } else {
            tabletActivity.addFragmentOnTop(
                ParentMy1Fragment
                    .newInstance(EMyItem.SERVICES) as BaseFragment
            )
        }
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        // Registration here must stay paired with the unregister in onPause, since unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        context?.registerReceiver(receiver, intentFilter)
        controlLimeChannelPlayer?.onResume()
    }

    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(receiver)
        controlLimeChannelPlayer?.onPause()
    }

    override fun onDestroyView() {
        // The record flag is cleared before teardown so that the shared LimeChannelPlayer is not
        // left in record mode; a finishing activity lets its player go itself.
        if (!mContext.isFinishing) controlLimeChannelPlayer?.setRecordPlayer(false)
        // After the view is gone, the bound views are released and both loaders destroyed, so no
        // callback reaches a torn-down view.
        super.onDestroyView()
        unbinder?.unbind()
        // при закрытии плеера уничтожаем лоадеры
        destroyLoaders()
        isDestroy = true
        // The shared LimeChannelPlayer instance is forced to full screen, stopped, hidden and
        // destroyed, but only while the activity keeps running.
        if (!mContext.isFinishing) {
            val player = LimeChannelPlayer.getInstance(
                mContext
            ) as LimeChannelPlayer
            player.fullScreen = true
            controlLimeChannelPlayer?.onFullScreen()
            player.stop()
            player.hidePlayer()
            player.onDestroy()
        }
    }

    override fun onDestroy() {
        // Same rule as onDestroyView: a finishing activity skips the controller teardown.
        if (controlLimeChannelPlayer != null && !mContext.isFinishing) {
            controlLimeChannelPlayer!!.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Order matters: record offsets and the start position must be set before initFirstUrl. The
     * DRM token is set before startFirstUrl, and reloadEpg then reloads the promo state that
     * decides whether the player stays visible.
     */
    private fun initFirstNpvr(mSelectedEpgDomain: EPGDomain?, isResumePlay: Boolean = false) {
        if (!isAdded) { return } // если фрагмент отвалился
        if (mIsRecord) {
            controlLimeChannelPlayer?.setPlayRecordParams(mRecordIncMin, mRecordDecMin)
        }
        if (mEpgProgress != Int.MIN_VALUE.toLong()) {
            controlLimeChannelPlayer?.initFirstUrl(mChannelId,
                mSelectedEpgDomain, mSelectedRecordProgramUrl, 0, 0, mEpgProgress, isResumePlay)
        } else {
            controlLimeChannelPlayer?.initFirstUrl(mChannelId, mSelectedEpgDomain,
                mSelectedRecordProgramUrl, 0, 0)
        }
        controlLimeChannelPlayer?.setDrmToken(mSelectedEpgDomain)
        controlLimeChannelPlayer?.startFirstUrl()
        reloadEpg()
    }

    protected fun toggleRotation(mode: Int) {
        // Returns early in picture-in-picture mode on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.isInPictureInPictureMode) return
        if (LimeChannelPlayer
                .getInstance(mContext).isPlaying && isAdded
        ) controlLimeChannelPlayer?.isFullScreen
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Returns false without a controller, so the key event goes on to other handlers.
        return controlLimeChannelPlayer?.onKeyController(v, keyCode, event) ?: false
    }

    private val epgPlayStateLoaderCallbacks: LoaderManager.LoaderCallbacks<EpgPlayState> =
        object : LoaderManager.LoaderCallbacks<EpgPlayState> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<EpgPlayState> {
                val channelId = args?.getLong(ARGS_CHANNEL_ID)
                return EpgStateLoader(context,
                    channelId ?: 0
                ) as Loader<EpgPlayState>
            }

            // Play state is set only when the data has a channel, but the start message is posted
            // either way, so playback is attempted even with null data.
            override fun onLoadFinished(loader: Loader<EpgPlayState>, data: EpgPlayState?) {
                if (data != null && data.channel.channel != null) {
                    controlLimeChannelPlayer?.setPlayState(data)
                }
                startNpvrHandler.sendEmptyMessage(0)
            }

            override fun onLoaderReset(loader: Loader<EpgPlayState>) {}
        }

    /**
     * Runs startNpvr outside the loader callback, and only while the fragment is attached and
     * visible; a message arriving while hidden is dropped.
     */
    private val startNpvrHandler = Handler {
        if (!isDetached && isVisible) {
            startNpvr()
        }
        true
    }

    private fun startNpvr() {
        // Any nonzero EPG id first loads its EPG entry; 0 starts playback without one.
        if (mSelectedEpgDomainId != 0L) {
            getNpvrEpg()
        } else {
            initFirstNpvr(null)
        }
    }

    private fun getNpvrEpg() {
        EpgManager().loadNpvrByEpgId(
            mSelectedEpgDomainId,
            object : EpgManager.ICallback<EPGDomain?> {
                override fun onSuccess(epgDomain: EPGDomain?) {
                    initFirstNpvr(epgDomain)
                }

                // A failed lookup still starts playback, with a null EPG entry.
                override fun onError(error: Throwable?) {
                    initFirstNpvr(null)
                }
            })
    }

    override fun updateToolbarTitle(strTitle: String) {
        // Stores the new title before the base method redraws the toolbar from mResStringTitle.
        mResStringTitle = strTitle
        super.updateToolbarTitle()
    }

    /**
     * Clears promoManager, stops a running promo loader and restarts it for mChannelId, which
     * leads back to initViews with fresh state.
     */
    private fun reloadEpg() {
        promoManager = null
        if (mContext != null && mContext.supportLoaderManager != null) {
            if (mContext.supportLoaderManager.getLoader<Any>(ID_PROMO_LOADER) != null) {
                if (mContext.supportLoaderManager.getLoader<Any>(ID_PROMO_LOADER)!!
                        .isStarted
                ) {
                    mContext.supportLoaderManager.getLoader<Any>(ID_PROMO_LOADER)!!
                        .stopLoading()
                }
            }
            val bundle = Bundle()
            bundle.putLong("channelId", mChannelId)
            mContext.supportLoaderManager
                .restartLoader(ID_PROMO_LOADER, bundle, this)
        }
    }

    private fun destroyLoaders() {
        // Both ids belong to this fragment; ID_PROMO_LOADER is a fixed value shared by all
        // instances.
        val loaderIds = intArrayOf(mChannelLoaderId, ID_PROMO_LOADER)
        for (loaderId in loaderIds) {
            mContext.supportLoaderManager.destroyLoader(loaderId)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Every menu click counts as consumed.
        return true
    }

    companion object {
        private const val MSG_SHOW_DIALOG = 201

        private const val ARGS_CHANNEL_ID = "args_channel_id"
        private const val ARGS_SELECTED_EPG_ID = "args_selected_epg"
        private const val ARGS_SELECTED_RECORD_URL = "args_selected_record"
        private const val ARGS_EPG_PROGRESS = "args_epg_progress"

        val ID_PROMO_LOADER = 12334243

        /**
         * Writes all four argument keys that onCreate reads. Example: initArgs(7, 42, "url",
         * 60000) plays a record of EPG 42 on channel 7, starting at 60000.
         */
        fun initArgs(
            channelId: Long, epgId: Long,
            mSelectedRecordProgramUrl: String, progress: Long = 0,
        ): Bundle {
            val bundle = Bundle()
            bundle.putLong(ARGS_CHANNEL_ID, channelId)
            bundle.putLong(ARGS_SELECTED_EPG_ID, epgId)
            bundle.putString(ARGS_SELECTED_RECORD_URL, mSelectedRecordProgramUrl)
            bundle.putLong(ARGS_EPG_PROGRESS, progress)
            return bundle
        }
    }
}
