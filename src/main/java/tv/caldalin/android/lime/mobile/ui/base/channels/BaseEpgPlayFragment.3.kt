package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.app.LoaderManager
import com.ctrlplusz.anytextview.AnyTextView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import java.util.Date
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.event.KeepRecordEvent
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeListener
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.views.fontable.CustomButton
import tv.caldalin.android.smartplayer.enums.SwipeDirection

// This file shows one part of the BaseEpgPlayFragment class. This part covers the
// EPG player panel: channel ban checks, player status handling, argument reading on
// create, view binding, and the sliding panel and swipe setup.
//
// Members used here but declared in other parts of the class:
//   var mSlidingUpPanelLayout: SlidingUpPanelLayout
//   var mDragView: LinearLayout
//   var channelTitle: TextView
//   var epgDate: TextView
//   override fun onStop()
//   private fun startFirstChannel()
//   fun showPlayer(slideOffset: Float)
//   private fun createRecord(npvrManager: NpvrManager, epg: EPGDomain)
//   inner class EpgAdapter : BaseRecyclerArrayAdapter<EPGDomain, RecyclerView.ViewHolder>
abstract class BaseEpgPlayFragment:
    BaseListLoaderFragment<List<EPGDomain>>(),
    View.OnKeyListener,
    EpgPlayListener,
    OnMoveAndResizeCallback,
    CheckSubscriptionManager.CheckSubscriptionCallback,
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    lateinit var btnShowServices: Button
    private var mChannelId: Long = 0
    private var categoryId: Long = 0
    private var channelPosition: Int = 0
    private var fromContinueWatching: Boolean = false
    private var argMediaPosition: Long = 0

    private var onMoveAndResizeListener: OnMoveAndResizeListener? = null

    lateinit var blockedMessage: View

    private var panelHeight: Int = 0

    val TAG = "" + this.javaClass.simpleName
    private var mPlayerEnable: Boolean = false
    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer

    private var mPlayingChannel: ChannelDomain? = null

    private var externalDisplayManager: ExternalDisplayManager? = null

    private var isNpvrEpg: Boolean = false

    protected var isHomeNetwork: Boolean? = null

    private lateinit var logoContainer: ConstraintLayout

    protected var mAdapter: EpgAdapter? = null

    lateinit var availableMessageText: TextView
    private var mDisablePlayerOnExternalDisplay = false


    private var isDestroy: Boolean = false
    private var mIsRecord: Boolean = false
    var mRecordDecMin: Int = 0
    private var mRecordIncMin: Int = 0
    private var mSelectedRecordProgramUrl: String? = null
    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout

    protected var mEpgSwitcherOn: Boolean = false
    private var mEpgProgress: Long = 0

    private var mSelectedEpgDomainId: Long = 0
    protected var mChannelLoaderId: Int = 0
    protected var mChannelDRMLoaderId: Int = 0

    val channelsLoaderForSwipe: LoaderManager.LoaderCallbacks<List<ChannelDomain>>

    // Re-checks the player once a channel ban has run out
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UNBAN_CHANNEL) {
                checkPlayerStatus()
            }
        }
    }

    private val startChannelHandler: Handler = Handler(Handler.Callback {
        // Posted messages can arrive after the fragment is detached or hidden, so the first
        // channel starts only while it is still on screen. Returning true marks the message as
        // handled.
        if (!isDetached && isVisible) {
            startFirstChannel()
        }
        return@Callback true
    })

    private fun checkBanChannel(channel: ChannelDomain?): Boolean {
        if (channel?.channel == null) return false
        // Date().time is in milliseconds, and dividing by 1000 gives Unix seconds to match
        // endBanTime.
        val currentUnixTime = Date().time / 1000L
        if (currentUnixTime < channel.channel!!.endBanTime) {
            // Only one unban check is ever pending, so a later ban replaces the earlier timer
            // instead of stacking a second one.
            handler.removeMessages(MSG_UNBAN_CHANNEL)
            val msg = handler.obtainMessage(MSG_UNBAN_CHANNEL)
            msg.obj = channel.channel
            // endBanTime is in Unix seconds and the delay is in milliseconds. With 30 seconds of
            // ban left, the unban message fires after 30000 ms and re-runs checkPlayerStatus.
            handler.sendMessageDelayed(msg, (channel.channel!!.endBanTime - currentUnixTime) * 1000L)
            return true
        }
        return false
    }

    private fun checkPlayerStatus() {
        Log.i(TAG, "checkPlayerStatus $mPlayerEnable")
        // handleMessage can still fire after the fragment is detached, so nothing is touched once
        // the fragment is no longer added.
        if (!isAdded) {
            return
        }
        // The checks run in a fixed order: channel ban, unavailable channel, device limit,
        // external display, then Wi-Fi. The first one that matches decides the outcome, so only
        // one message is shown.
        if (mPlayingChannel != null && checkBanChannel(mPlayingChannel)) {
            controlLimeChannelPlayer.getChannelPlayerInstance(activity).stop()
            controlLimeChannelPlayer.hidePlayer()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_by_technical_reasons))
            return
        } else if (mPlayingChannel != null && !mPlayingChannel!!.isAvailable) {
            controlLimeChannelPlayer.stop()
            return
        } else if (banPlaying) {
            controlLimeChannelPlayer.getChannelPlayerInstance(activity).stop()
            controlLimeChannelPlayer.hidePlayer()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices))
            return
        }

        if (mDisablePlayerOnExternalDisplay) {
            controlLimeChannelPlayer.getChannelPlayerInstance(activity).stop()
            controlLimeChannelPlayer.hidePlayer()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_when_external_display_connected))
            return
        } else if (AccessToContentManager.isBlockedByUsingWifi(mContext)) {

            val okCallback = object : ABaseMessageActivity.MessageOkCallback {
                override fun onMessageOk() {
                    // isDestroy is checked again here because the callback can run after the
                    // fragment has been torn down.
                    if (mPlayerEnable && !isDestroy) {
                        controlLimeChannelPlayer.showPlayer()
                    }
                }

                override fun onMessageClose() {
                    controlLimeChannelPlayer.onStop()
                    controlLimeChannelPlayer.hidePlayer()
                }
            }

            mContext.showMessage(EMessageType.MESSAGE_USE_APP_WITHOUT_WIFI, okCallback)
        } else if (mPlayerEnable && !(isDestroy)) {
            controlLimeChannelPlayer.showPlayer()
        } else {
            controlLimeChannelPlayer.onStop()
            controlLimeChannelPlayer.hidePlayer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Progress, NPVR flag and media position are read only when an EPG id was passed. Without
        // an id they keep their defaults.
        if (arguments != null && arguments!!.containsKey(ARGS_SELECTED_EPG_ID)) {
            mSelectedEpgDomainId = arguments?.getLong(ARGS_SELECTED_EPG_ID) ?: 0
            // Without a stored progress the value falls back to Integer.MIN_VALUE, so a real
            // progress of 0 can be told apart from no progress at all.
            mEpgProgress = arguments?.getLong(ARGS_SELECTED_EPG_PROGRESS, Integer.MIN_VALUE.toLong()) ?: 0
            isNpvrEpg = (arguments?.containsKey(ARGS_SELECTED_EPG_ID) ?: false) &&
                    (arguments?.getBoolean(ARGS_SELECTED_EPG_NPVR, false) ?: false)
            // The stored media position is in seconds and is scaled to milliseconds here, so 90
            // becomes 90000.
            argMediaPosition = arguments!!.getLong(ARGS_SELECTED_EPG_MEDIAPOSITION, 0) * 1000
        }
        // From here on the arguments bundle is dereferenced with !!, so this fragment must always
        // be created with arguments.
        fromContinueWatching = arguments!!.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)
        if (arguments!!.containsKey(ARGS_SELECTED_RECORD_URL)) {
            mSelectedRecordProgramUrl = arguments!!.getString(ARGS_SELECTED_RECORD_URL)
        }
        // An empty record URL counts the same as no URL, so the fragment is not in record mode.
        mIsRecord = mSelectedRecordProgramUrl?.let { it.isNotEmpty() } ?: false

        if (mIsRecord) {
            // The recorded program is looked up by the selected EPG id. If there is no record
            // entry, the inc/dec minutes stay at 0.
            val recordedProgramDomain = NpvrWorker.getByEpgId(context!!, mSelectedEpgDomainId)
            if (recordedProgramDomain != null && recordedProgramDomain.npvrRecord != null) {
                mRecordIncMin = recordedProgramDomain.npvrRecord!!.incMin
                mRecordDecMin = recordedProgramDomain.npvrRecord!!.decMin
            }
        }
        mChannelId = arguments!!.getLong(ARGS_CHANNEL_ID)
        categoryId = arguments!!.getLong(ARGS_CATEGORY_ID)
        channelPosition = arguments!!.getInt(ARGS_CHANNEL_POSITION)

        externalDisplayManager = ExternalDisplayManager(mContext)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(mResIdLayout, container, false)
        mSlidingUpPanelLayout = view.findViewById(R.id.slidingUpPanelLayout)
        mDragView = view.findViewById(R.id.dragView)
        channelTitle = view.findViewById<AnyTextView>(R.id.tvChannelTitle)
        epgDate = view.findViewById<AnyTextView>(R.id.tvEpgDate)
        mSwipeRefreshLayout = view.findViewById(R.id.refresh)
        blockedMessage = view.findViewById<LinearLayout>(R.id.blockMessage)
        availableMessageText = view.findViewById(R.id.availableMessage)
        btnShowServices = view.findViewById<CustomButton>(R.id.btnDialogOk)
        // This is the initial panel height. setPanelHeight later replaces it once the layout has
        // been measured.
        panelHeight = LimeMoviePlayer.getInstance(mContext).playerScreenUtils.getEmptyWindowHeight(0)
        mSlidingUpPanelLayout.setPanelHeight(panelHeight)
        // The drag view is made inert so that touches on it do not start dragging the panel.
        mDragView.isClickable = false
        mDragView.isEnabled = false
        logoContainer = view.findViewById(R.id.logoContainer)
        setSwipeListenerToLogoBig()
        return view
    }

    private fun setSwipeListenerToLogoBig() {
        logoContainer.setOnTouchListener(LogoBigSwipeListener(this, mContext))
    }

    protected open fun onEventPlayerSwipe(event: PlayerSwipeEvent) {
        // Only horizontal swipes switch channels. Other directions are ignored.
        if (event.direction == SwipeDirection.LEFT || event.direction == SwipeDirection.RIGHT) {
            val args = Bundle()
            // The direction travels in the loader args, and restartLoader discards any earlier
            // swipe load with the same id.
            args.putSerializable("swipe_direction", event.direction)
            mContext.supportLoaderManager.restartLoader(ID_LOADER_SWIPE_CHANNELS, args, channelsLoaderForSwipe)
        }
    }

    protected open fun onKeepRecord(event: KeepRecordEvent) {
        // Only single-program records are created here. Series records are left to other handlers.
        if (!event.allSeries) {
            createRecord(NpvrManager(), event.epg!!)
        }
    }

    private fun initSlidingPanel() {
        // The guard makes this run once. It relies on measured heights, so it has to be called
        // after layout; before layout they are 0.
        if (onMoveAndResizeListener == null) {
            setPanelHeight()
            val h1 = mDragView.measuredHeight
            // h2 is the distance the panel can travel: the full layout height minus the collapsed
            // panel height.
            val h2 = mSlidingUpPanelLayout.measuredHeight - panelHeight
            onMoveAndResizeListener = OnMoveAndResizeListener(
                mSwipeRefreshLayout, blockedMessage, (panelHeight - h1), h2, this)
            mSlidingUpPanelLayout.setPanelSlideListener(onMoveAndResizeListener)
        }
    }

    private fun setPanelHeight() {
        val newHeight = LimeMoviePlayer.getInstance(mContext).playerScreenUtils.getPreviewHeight(0)
        // The panel covers everything except the preview area. For a 1800 px layout with a 600 px
        // preview, panelHeight is 1200.
        panelHeight = mSlidingUpPanelLayout.measuredHeight - newHeight
        mSlidingUpPanelLayout.panelHeight = panelHeight
    }

    companion object {

        private var banPlaying: Boolean = false
        private val MSG_UNBAN_CHANNEL = 2
        private val ID_LOADER_SWIPE_CHANNELS = 3
        private val ARGS_CHANNEL_ID: String
        private val ARGS_SELECTED_EPG_ID: String
        private val ARGS_SELECTED_EPG_PROGRESS: String
        private val ARGS_SELECTED_EPG_MEDIAPOSITION: String
        private val ARGS_FROM_CONTINUE_WATCHING: String
        private val ARGS_SELECTED_RECORD_URL = "selected_record_program_url"
        private val ARGS_CATEGORY_ID: String
        private val ARGS_CHANNEL_POSITION: String
        private val ARGS_SELECTED_EPG_NPVR: String

        init {
            ARGS_SELECTED_EPG_NPVR = "selected_epg_npvr"
            ARGS_CHANNEL_ID = "open_channels_channel_id"
            ARGS_SELECTED_EPG_ID = "selected_epg_domain_id"
            ARGS_SELECTED_EPG_PROGRESS = "selected_epg_progress"
            ARGS_SELECTED_EPG_MEDIAPOSITION = "selected_epg_media_position"
            ARGS_FROM_CONTINUE_WATCHING = "from_continue_watching"
            ARGS_CATEGORY_ID = "open_channels_category_id"
            ARGS_CHANNEL_POSITION = "open_channels_channel_position"
        }
    }
}
