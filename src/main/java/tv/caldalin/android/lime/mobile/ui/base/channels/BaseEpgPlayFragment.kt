/*
 * Shows one channel's program guide in a sliding panel under the player, and drives that player
 * from the guide. Startup runs in a fixed order. onCreate reads the arguments, and
 * onActivityCreated starts the play-state loader. Its result posts to startChannelHandler, whose
 * startFirstChannel and initFirstEpg hand URL and DRM data to controlLimeChannelPlayer and call
 * reloadEpg, and that loader's result lands in initViews, which builds EpgAdapter. Scrolling to
 * either end of the list loads the neighbouring day by stepping the mPositionPrev and
 * mPositionNext day offsets. checkPlayerStatus is the single gate that decides whether the player
 * is shown, and the nested holders and adapter render each program row and route taps, recordings
 * and reminders back here.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import butterknife.Unbinder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.ctrlplusz.anytextview.AnyTextView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.text.SimpleDateFormat
import java.util.Date
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.EMyItem
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.KeepRecordEvent
import tv.caldalin.android.lime.mobile.event.LiveEvent
import tv.caldalin.android.lime.mobile.event.LiveEvents
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.event.ReloadAudioTrackEvent
import tv.caldalin.android.lime.mobile.event.ReloadSubtitlesEvent
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnDoubleClickListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeListener
import tv.caldalin.android.lime.mobile.loaders.EpgStateLoader
import tv.caldalin.android.lime.mobile.loaders.async.ChannelsByAccessoryAndLevelSortOrderLoader
import tv.caldalin.android.lime.mobile.loaders.async.EpgsLoader
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsEpgByChannel
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer
import tv.caldalin.android.lime.mobile.loaders.async.ReminderLoader
import tv.caldalin.android.lime.mobile.loaders.async.base.EmptyLoader
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ConfigManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.services.NotificationService
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy1Fragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.ToastUtils
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration
import tv.caldalin.android.lime.mobile.views.fontable.CustomButton
import tv.caldalin.android.sdk.sdp.objects.Channel
import tv.caldalin.android.sdk.sdp.objects.DRMToken
import tv.caldalin.android.sdk.sdp.objects.Profile
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.enums.SwipeDirection
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.ChannelPlayer
import tv.caldalin.android.smartplayer.player.Player

/**
 * Key events, panel-slide callbacks, subscription callbacks and external-display checks all arrive
 * through the listed interfaces. The guide list itself is filled through the base class loader
 * callbacks, onCreateLoader and initViews.
 */
abstract class BaseEpgPlayFragment(iFrame: IFrame) : BaseListLoaderFragment<List<EPGDomain>>(iFrame),
    View.OnKeyListener,
    EpgPlayListener,
    OnMoveAndResizeCallback,
    CheckSubscriptionManager.CheckSubscriptionCallback,
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    // Views ------------------------------------------------------------------------------------
    lateinit var availableMessageText: TextView

    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout

    lateinit var mSlidingUpPanelLayout: SlidingUpPanelLayout

    lateinit var mDragView: LinearLayout

    lateinit var epgDate: TextView

    lateinit var channelTitle: TextView

    lateinit var btnShowServices: Button

    /**
     * Made visible by showMsgBlock when the first day load returns no programs, and hidden again
     * by showLoadingBlock whenever a load starts.
     */
    lateinit var blockedMessage: View

    private lateinit var logoContainer: ConstraintLayout
    // ------------------------------------------------------------------------------------------
    private var mIsRecord: Boolean = false
    /**
     * Created in onActivityCreated, so the receiver, the loader callbacks and key handling must
     * not run before that point.
     */
    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    private lateinit var mProgramScreenFetcher: IconFetcher
    /**
     * Null until the first non-empty day load. A full reload replaces it, while previous-day and
     * next-day results are appended to the existing instance.
     */
    internal var mAdapter: EpgAdapter? = null
    /**
     * True while the panel is dragged past the hide threshold in showPlayer, so the player is
     * hidden once rather than on every slide step.
     */
    private var mEpgSwitcherOn: Boolean = false
    /**
     * Lead-in and tail minutes of the recording, read in onCreate only when mIsRecord is set and
     * passed to setPlayRecordParams in initFirstEpg.
     */
    private var mRecordIncMin: Int = 0
    internal var mRecordDecMin: Int = 0
    /**
     * A non-empty value here is what makes mIsRecord true in onCreate.
     */
    private var mSelectedRecordProgramUrl: String? = null
    private var categoryId: Long = 0
    private var mSelectedEpgDomain: EPGDomain? = null
    /**
     * A non-zero id makes startFirstChannel fetch that program before starting. The play-state
     * loader's onCreateLoader also overwrites it from its args, so onSelectChannel passing 0
     * clears it.
     */
    private var mSelectedEpgDomainId: Long = 0
    /**
     * One random id per fragment, reused for every play-state load so that restartLoader replaces
     * the previous request instead of adding a new one.
     */
    protected var mChannelLoaderId = BaseFragment.RANDOM.nextInt()
    private var mChannelDRMLoaderId = BaseFragment.RANDOM.nextInt()
    /**
     * Offset in milliseconds from the program start, set on the continue-watching path and passed
     * to the player in startProgramm.
     */
    internal var mEpgProgressRelative: Int = 0
    private var mPlayingChannel: ChannelDomain? = null
    private lateinit var mFavDom: FavoritesDomain
    /**
     * Starts at Int.MIN_VALUE, the same default that onCreate and onSelectChannel use when no
     * progress is given. The reconnect branch of the receiver sets it to an absolute time in
     * milliseconds.
     */
    private var mEpgProgress = Int.MIN_VALUE.toLong()
    private var channelPosition: Int = 0
    /**
     * Day offsets from the anchor date in getDate. Each previous-day load moves mPositionPrev by
     * -1 and each next-day load moves mPositionNext by +1, and resetPositions zeroes both.
     * mPositionStart is only read, so the current-day load always uses offset 0.
     */
    private var mPositionPrev: Int = 0
    private var mPositionNext: Int = 0
    private var mPositionStart: Int = 0
    /**
     * First set from the empty window height in onCreateView, then recomputed by setPanelHeight
     * once the layout has been measured.
     */
    private var panelHeight: Int = 0
    /**
     * True only when the arguments carry both a selected program id and the NPVR flag, which sends
     * startFirstChannel to loadNpvrByEpgId.
     */
    private var isNpvrEpg: Boolean = false
    private lateinit var mDividerDecoration: DividerItemDecoration
    private lateinit var mHeaderDecorator: StickyRecyclerHeadersDecoration
    private var mChannelId: Long = 0
    private lateinit var unbinder: Unbinder
    private var onMoveAndResizeListener: OnMoveAndResizeListener? = null
    /**
     * Combines channel availability and the ban check from the play-state load, and is overridden
     * by onSelectChannel. When it is false, checkPlayerStatus hides the player and showPlayer
     * returns early.
     */
    private var mPlayerEnable: Boolean = false
    /**
     * Written only by onExternalDisplayCheckState. While it is true, checkPlayerStatus refuses to
     * show the player.
     */
    private var mDisablePlayerOnExternalDisplay: Boolean = false
    /**
     * Null until the first home-network event. Row binding hides the live badge only on an
     * explicit false.
     */
    private var isHomeNetwork: Boolean? = null
    private var fromContinueWatching: Boolean = false
    /**
     * The media position from the arguments, converted from seconds to milliseconds in onCreate.
     */
    private var argMediaPosition: Long = 0
    private lateinit var externalDisplayManager: ExternalDisplayManager
    /**
     * Set in onDestroyView so that late callbacks in checkPlayerStatus cannot show the player for
     * a view that is gone.
     */
    private var isDestroy: Boolean = false
    /**
     * Built once per channel in initViews and cleared by onSelectChannel, so the next guide load
     * registers a fresh callback with the player.
     */
    private var callback: Player.Callback? = null
    val TAG = "" + this.javaClass.simpleName
    /**
     * Used only to timestamp the image-appearance log line in the player callback.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss, SSS")
    private val checkSubscriptionManager = CheckSubscriptionManager()
    /**
     * Main-thread handler for delayed UI messages. MSG_UNBAN_CHANNEL is the one that
     * checkBanChannel schedules for the moment a ban ends.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SHOW_DIALOG) {
                // Both views are hidden first and shown again only when the player is disabled, so
                // the services offer is visible exactly while playback is off.
                if (btnShowServices != null && availableMessageText != null) {
                    btnShowServices?.visibility = View.GONE
                    availableMessageText?.visibility = View.GONE
                    if (!mPlayerEnable) {
                        btnShowServices?.visibility = View.VISIBLE
                        availableMessageText?.visibility = View.VISIBLE
                    }
                }
                // Runs the playback gate again after the message views are updated.
                checkPlayerStatus()
            } else if (msg.what == MSG_UNBAN_CHANNEL) {
                Log.d(TAG, "MSG_UNBAN_CHANNEL")
                val channel = msg.obj as Channel
                // Posting the channel id reaches the singleEventBanChannel observer set up in
                // onActivityCreated, which reloads the play state for the current channel.
                NotificationManager.getInstance(mContext).singleEventBanChannel.postValue(LiveEvent(channel.getId()))
            }
        }
    }
    /**
     * Registered in onResume and unregistered in onPause, except while in picture-in-picture mode.
     * It reacts to network reconnects and to finished channel or guide reloads.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            if (action == ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER) {
                // A pausable stream is resumed near its old position. Otherwise the channel start
                // sequence runs again from scratch.
                if (controlLimeChannelPlayer.canPause()) {
                    // Resume the played EPG a few seconds before the position where playback stopped
                    val playedEpg = controlLimeChannelPlayer.getPlayedEpg()
                    mEpgProgress = intent.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION, 0).toLong()
                    // Example: a stop at 12000 ms becomes 7000 ms, while a stop at 3000 ms is kept
                    // as it is because it is not above 5000.
                    if (mEpgProgress > 5 * 1000) {
                        mEpgProgress -= 5 * 1000
                    }
                    // Adding the program start turns the relative position into an absolute time,
                    // which initFirstEpg passes on as the start position.
                    mEpgProgress += playedEpg.epg.getStartDate().getTime()
                    // With isResumePlay true, initFirstEpg skips the coroutine path and starts
                    // directly from mEpgProgress.
                    initFirstEpg(controlLimeChannelPlayer.getPlayedEpg(), true)
                } else {
                    startFirstChannel()
                }
            } else if (action == LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE) {
                // After a channel list reload, a channel that no longer exists stops playback and
                // shows a message. Otherwise the start sequence runs again.
                if (ChannelWorker.getChannelById(context, mChannelId) == null) {
                    mContext.showMessage(EMessageType.MESSAGE_RELOAD_CHANNEL_REMOVE, ReceiverMessageCallback(this@BaseEpgPlayFragment))
                    controlLimeChannelPlayer.stop()
                } else {
                    startFirstChannel()
                }
            } else if (action == LoadChannelsEpgByChannel.ACTION_RELOAD_CHANNEL_EPGS_COMPLETE) {
                Log.d(mTag, "ACTION_RELOAD_CHANNEL_EPGS_COMPLETE")
                val channelId = intent.getLongExtra("channelId", -1)
                val date = intent.extras?.get("date") as Date
                // The date header holds dd.MM.yyyy text, so parsing it gives midnight of that day.
                // Equality below therefore holds only when the broadcast date is that same
                // midnight instant.
                val currentDate = SimpleDateFormat("dd.MM.yyyy").parse(epgDate.getText() as String?)
                // Example: a reload for another channel, or for a day the header is not showing,
                // is ignored. Only a match on both triggers reloadEpg.
                if (channelId == mChannelId && currentDate != null && currentDate == date) {
                    reloadEpg()
                }
            }
        }
    }
    /**
     * Loads channel and play state for mChannelId. It is restarted on first start, on channel
     * switches and when a ban on this channel ends.
     */
    private val epgPlayStateLoaderCallbacks = object : LoaderManager.LoaderCallbacks<EpgPlayState> {
        override fun onCreateLoader(i: Int, args: Bundle?): Loader<EpgPlayState> {
            val channelId = args?.getLong(ARGS_CHANNEL_ID) ?: 0L
            // Storing the id here is what lets a restart with a 0 id clear any earlier program
            // selection.
            mSelectedEpgDomainId = args?.getLong(ARGS_SELECTED_EPG_ID) ?: 0L
            return EpgStateLoader(context, channelId) as Loader<EpgPlayState>
        }

        override fun onLoadFinished(loader: Loader<EpgPlayState>, epgPlayState: EpgPlayState?) {
            // The loader is destroyed as soon as it delivers, so the loader manager does not hand
            // the same cached result to these callbacks again.
            mContext.supportLoaderManager.destroyLoader(mChannelLoaderId)
            val channelDomain = epgPlayState?.getChannel()
            mPlayingChannel = channelDomain
            if (epgPlayState != null && channelDomain != null && channelDomain.channel != null) {
                // The player is enabled only for an available channel whose ban time has passed.
                // If the state or channel is missing, the previous value stays.
                mPlayerEnable = channelDomain.isAvailable()
                mPlayerEnable = mPlayerEnable && !checkBanChannel(channelDomain)
            }
            controlLimeChannelPlayer.setPlayState(epgPlayState)
            // Posting through startChannelHandler runs startFirstChannel after this callback
            // returns, and only if the fragment is still attached and visible.
            startChannelHandler.sendEmptyMessage(0)
            checkPlayerStatus()
        }

        override fun onLoaderReset(loader: Loader<EpgPlayState>) {}
    }
    /**
     * A start request that arrives while the fragment is detached or hidden is dropped rather than
     * queued.
     */
    private val startChannelHandler: Handler = Handler(Handler.Callback {
        if (!isDetached && isVisible) {
            startFirstChannel()
        }
        return@Callback true
    })
    /**
     * Finds the neighbour of the current channel in sort order for a logo swipe, and announces it
     * as the new selection.
     */
    private val channelsLoaderForSwipe: LoaderManager.LoaderCallbacks<List<ChannelDomain>> = object : LoaderManager.LoaderCallbacks<List<ChannelDomain>> {
        private lateinit var swipeDirection: SwipeDirection
        override fun onCreateLoader(i: Int, args: Bundle?): Loader<List<ChannelDomain>> {
            // The direction comes from the bundle built in onEventPlayerSwipe under the same key.
            swipeDirection = args!!.getSerializable("swipe_direction") as SwipeDirection
            return ChannelsByAccessoryAndLevelSortOrderLoader(context) as Loader<List<ChannelDomain>>
        }

        override fun onLoadFinished(loader: Loader<List<ChannelDomain>>, data: List<ChannelDomain>?) {
            if (isAdded == false || data == null) return
            var channel: ChannelDomain? = null
            var i = 0
            val N = data.size - 1
            // Walks the sorted list until it finds mChannelId. LEFT takes the next channel and
            // RIGHT the previous one, wrapping at both ends.
            while (i <= N) {
                val channelId = data[i].channel.id
                if (channelId != null && channelId == mChannelId) {
                    if (swipeDirection === SwipeDirection.LEFT) {
                        // Example with four channels: current at index 3 and LEFT gives index 0,
                        // while current at index 0 and RIGHT gives index 3. If the current channel
                        // is not in the list, nothing is posted.
                        channel = if (i < data.size - 1) data[i + 1] else data[0]
                    } else if (swipeDirection === SwipeDirection.RIGHT) {
                        channel = if (i > 0) data[i - 1] else data[data.size - 1]
                    }
                    break
                }
                i++
            }
            if (channel != null) {
                // START_PLAYER_YES makes onSelectChannel set mPlayerEnable to true for the new
                // channel.
                BusProvider.getInstanceBus().post(SelectedChannelEvent(channel.channel.id, channel.getDuration(), SelectedChannelEvent.START_PLAYER_YES))
            }
        }

        override fun onLoaderReset(loader: Loader<List<ChannelDomain>>) {}
    }
    /**
     * Loads the neighbouring day when scrolling stops at either end of the list, and keeps the
     * date header in step with the first visible row.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        private var prevState = -1
        private var totalItemCount = 0
        private var visibleItemCount = 0
        private var firstVisibleItemIndex = 0
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    Log.d("SCROLLER", "SCROLL_STATE_IDLE")
                    val loaderManager = mContext.supportLoaderManager
                    // Load the next day at the end of the list and the previous day at its start
                    if ((mAdapter?.itemCount ?: 0) - 1 == getLayoutManager().findLastVisibleItemPosition()) {
                        // Checking for running loaders keeps a second day request from starting
                        // while one is still in flight.
                        if (!loaderManager.hasRunningLoaders()) {
                            showLoadingBlock()
                            loaderManager.restartLoader(ID_LOADER_NEXT_DAY, null, this@BaseEpgPlayFragment)
                            // Returning here means a list short enough to show both its first and
                            // last rows only ever asks for the next day.
                            return
                        }
                    } else if (getLayoutManager().findFirstCompletelyVisibleItemPosition() == 0) {
                        if (!loaderManager.hasRunningLoaders()) {
                            showLoadingBlock()
                            loaderManager.restartLoader(ID_LOADER_PREV_DAY, null, this@BaseEpgPlayFragment)
                        }
                    }
                }
                RecyclerView.SCROLL_STATE_DRAGGING -> Log.d("SCROLLER", "SCROLL_STATE_DRAGGING")
                RecyclerView.SCROLL_STATE_SETTLING -> Log.d("SCROLLER", "SCROLL_STATE_SETTLING")
            }
            prevState = newState
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The header text is rewritten only when the first visible row's date differs, which
            // avoids a setText on every scroll pixel.
            firstVisibleItemIndex = getLayoutManager().findFirstVisibleItemPosition()
            val epgDomain = mAdapter!!.getItem(firstVisibleItemIndex) ?: return
            try {
                val epgDomainObject = epgDomain
                var isContentEquals = false
                isContentEquals = epgDomainObject.getDateStr()?.contentEquals(if (epgDate == null) null else epgDate.getText()) ?: false
                if (!isContentEquals) {
                    epgDate.setText(epgDomainObject.getDateStr())
                }
            } catch (e: NullPointerException) {
                Log.e(TAG, "onScrolled: ", e)
            }
        }
    }

    /**
     * Returns true while the channel's ban end time, in Unix seconds, is still in the future. It
     * also schedules an unban message for that moment.
     */
    private fun checkBanChannel(channel: ChannelDomain?): Boolean {
        if (channel?.channel == null) return false
        // Milliseconds are divided down to seconds so the value compares with endBanTime.
        val currentUnixTime = Date().time / 1000L
        if (currentUnixTime < channel.channel!!.endBanTime) {
            // Removing earlier messages first keeps at most one unban message pending.
            handler.removeMessages(MSG_UNBAN_CHANNEL)
            val msg = handler.obtainMessage(MSG_UNBAN_CHANNEL)
            msg.obj = channel.channel
            // Example: endBanTime 1000 and current time 940 give a delay of 60 seconds, which is
            // 60000 ms.
            handler.sendMessageDelayed(msg, (channel.channel!!.endBanTime - currentUnixTime) * 1000L)
            return true
        }
        return false
    }

    /**
     * The playback gate. Checks run in this order: channel ban, channel unavailable, the shared
     * banPlaying flag, external display, Wi-Fi restriction, and finally mPlayerEnable. The first
     * check that applies decides the outcome and stops the rest.
     */
    private fun checkPlayerStatus() {
        Log.i(TAG, "checkPlayerStatus $mPlayerEnable")
        // Callbacks can arrive after the fragment is removed, when getString and the player calls
        // below would have no host.
        if (!isAdded) {
            return
        }
        // A banned channel is stopped and hidden with a technical-reasons message. checkBanChannel
        // also schedules the unban here.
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

        // An external display blocks playback before the Wi-Fi rule is consulted.
        if (mDisablePlayerOnExternalDisplay) {
            controlLimeChannelPlayer.getChannelPlayerInstance(activity).stop()
            controlLimeChannelPlayer.hidePlayer()
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_when_external_display_connected))
            return
        } else if (AccessToContentManager.isBlockedByUsingWifi(mContext)) {

            // The player is shown only after the user accepts using the app without Wi-Fi, and
            // only if it is still enabled and the view has not been destroyed. Closing the message
            // stops and hides the player.
            val okCallback = object : ABaseMessageActivity.MessageOkCallback {
                override fun onMessageOk() {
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

    /**
     * Reads the launch arguments written by the initArgs overloads in the companion. It also loads
     * the recording margins when a record URL is given.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The progress, NPVR and media-position arguments are read only when a selected program id
        // is present. Without an id they keep their defaults.
        if (arguments != null && arguments!!.containsKey(ARGS_SELECTED_EPG_ID)) {
            mSelectedEpgDomainId = arguments?.getLong(ARGS_SELECTED_EPG_ID) ?: 0
            // Int.MIN_VALUE is the default when no progress was passed, matching the field's
            // initial value.
            mEpgProgress = arguments?.getLong(ARGS_SELECTED_EPG_PROGRESS, Integer.MIN_VALUE.toLong()) ?: 0
            isNpvrEpg = (arguments?.containsKey(ARGS_SELECTED_EPG_ID) ?: false) &&
                    (arguments?.getBoolean(ARGS_SELECTED_EPG_NPVR, false) ?: false)
            // Seconds are converted to milliseconds. Example: 600 becomes 600000.
            argMediaPosition = arguments!!.getLong(ARGS_SELECTED_EPG_MEDIAPOSITION, 0) * 1000
        }
        // This argument is read outside the id check, so arguments must be present. Every initArgs
        // overload provides them.
        fromContinueWatching = arguments!!.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)
        if (arguments!!.containsKey(ARGS_SELECTED_RECORD_URL)) {
            mSelectedRecordProgramUrl = arguments!!.getString(ARGS_SELECTED_RECORD_URL)
        }
        // A null or empty URL both leave mIsRecord false.
        mIsRecord = mSelectedRecordProgramUrl?.let { it.isNotEmpty() } ?: false

        if (mIsRecord) {
            // The margins come from the locally stored NPVR record for the selected program. If
            // there is no record, they stay 0.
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

    /**
     * Binds the views by id and gives the sliding panel a first height, before the layout is
     * measured. initSlidingPanel later recomputes that height from the measured size.
     */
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
        // A first height taken from the player's empty-window height, used until setPanelHeight
        // replaces it.
        panelHeight = LimeMoviePlayer.getInstance(mContext).playerScreenUtils.getEmptyWindowHeight(0)
        mSlidingUpPanelLayout.setPanelHeight(panelHeight)
        // The drag handle stays inert until initViews receives the first guide data.
        mDragView.isClickable = false
        mDragView.isEnabled = false
        logoContainer = view.findViewById(R.id.logoContainer)
        setSwipeListenerToLogoBig()
        return view
    }

    /**
     * Swipes on the big logo go to SwipeListenerLogoBig, which is given this fragment as its
     * target.
     */
    private fun setSwipeListenerToLogoBig() {
        logoContainer.setOnTouchListener(SwipeListenerLogoBig(this, mContext))
    }

    /**
     * Only horizontal swipes switch channels. The direction travels in the loader bundle under the
     * key channelsLoaderForSwipe reads.
     */
    open fun onEventPlayerSwipe(event: PlayerSwipeEvent) {
        if (event.direction == SwipeDirection.LEFT || event.direction == SwipeDirection.RIGHT) {
            val args = Bundle()
            args.putSerializable("swipe_direction", event.direction)
            mContext.supportLoaderManager.restartLoader(ID_LOADER_SWIPE_CHANNELS, args, channelsLoaderForSwipe)
        }
    }

    /**
     * Series events are ignored here. Only a single-program keep-record request creates a record.
     */
    protected open fun onKeepRecord(event: KeepRecordEvent) {
        if (!event.allSeries) {
            createRecord(NpvrManager(), event.epg!!)
        }
    }

    /**
     * Wires the panel slide listener once, since the null check makes later calls no-ops. It runs
     * at the end of initViews, when the views have been measured.
     */
    private fun initSlidingPanel() {
        if (onMoveAndResizeListener == null) {
            setPanelHeight()
            // The listener gets the space left above the drag view inside the panel, and the
            // layout height left below the panel. Example: panel 1200, drag view 150 and layout
            // 1800 give 1050 and 600.
            val h1 = mDragView.measuredHeight
            val h2 = mSlidingUpPanelLayout.measuredHeight - panelHeight
            onMoveAndResizeListener = OnMoveAndResizeListener(
                mSwipeRefreshLayout, blockedMessage, (panelHeight - h1), h2, this)
            mSlidingUpPanelLayout.addPanelSlideListener(onMoveAndResizeListener)
        }
    }

    /**
     * Sizes the collapsed panel so that the player preview fills the rest. Example: measured
     * height 1800 and preview 600 give a panel of 1200.
     */
    private fun setPanelHeight() {
        val newHeight = LimeMoviePlayer.getInstance(mContext).playerScreenUtils.getPreviewHeight(0)
        panelHeight = mSlidingUpPanelLayout.measuredHeight - newHeight
        mSlidingUpPanelLayout.panelHeight = panelHeight
    }

    /**
     * Creates the player controller, then starts the play-state load and subscribes to content,
     * ban and home-network events tied to the view lifecycle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        controlLimeChannelPlayer = ControlLimeChannelPlayer(mContext, this)

        initScreenParams()

        mSwipeRefreshLayout?.let {
            // A trigger distance of 2 lets even a very short pull start the refresh indicator.
            it.setDistanceToTriggerSync(2)
        }

        // This bundle is built once and also captured by the ban observer below, so ban reloads
        // always use the selected program id from startup.
        val args = Bundle()
        args.putLong(ARGS_CHANNEL_ID, mChannelId)
        args.putLong(ARGS_SELECTED_EPG_ID, mSelectedEpgDomainId)

        btnShowServices?.setOnClickListener { showServices(it) }

        // Starts the play-state load, whose result drives startFirstChannel through
        // startChannelHandler.
        mContext.supportLoaderManager.restartLoader(mChannelLoaderId, args, epgPlayStateLoaderCallbacks)

        // Any disable-content event sets the shared banPlaying flag, and the gate runs again at
        // once.
        NotificationManager.getInstance(mContext).eventDisableContent
                .observe(viewLifecycleOwner, Observer {
                    banPlaying = true
                    checkPlayerStatus()
                })

        // getContentIfNotHandled returns the id only once per event, so a ban ending triggers one
        // reload, and only for the channel shown here.
        NotificationManager.getInstance(mContext).singleEventBanChannel.observe(viewLifecycleOwner, Observer {
            val id = it.getContentIfNotHandled()
            if (id == null || mChannelId != id) return@Observer
            mContext.supportLoaderManager.restartLoader(mChannelLoaderId, args, epgPlayStateLoaderCallbacks)
        })

        // Home-network tracking is set up only when live playback outside the network is denied.
        // Each change is passed to the player, and the rows are rebound so the live badge updates.
        if (ConfigManager.inst.denyPlayingLiveOutsideNetwork()) {
            LiveEvents.eventIsHomeNetwork.observe(viewLifecycleOwner, Observer {
                isHomeNetwork = it
                if (it != null)
                    controlLimeChannelPlayer.setIsHomeNetwork(it)
                mAdapter?.notifyDataSetChanged()
            })
            // Posting a value requests a network check, so the observer above receives a first
            // answer.
            LiveEvents.eventCheckNetworkChanged.value = LiveEvent(true)
        }
    }

    /**
     * Leaves this screen and opens the services offer, either the web login form or the services
     * screen for the current phone or tablet mode.
     */
    fun showServices(v: View) {
        // The button stays disabled for 1500 ms to absorb repeated taps. It is re-enabled only if
        // the fragment is still added.
        v.isEnabled = false
        Handler().postDelayed(
                {
                    if (isAdded) {
                        v.isEnabled = true
                    }
                },
                1500
        )

        // castTablet is used whatever the app mode, and onBackPressed runs before the new screen
        // is added on top.
        val activity = mContextCaster.castTablet()
        activity.onBackPressed()
        if (EAppVariant.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT)) {
            AuthorizationWithWebFormManager.showWebForm(mContext)
        } else {
            if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
                activity.addFragmentOnTop(SettingsServicesFragment.newInstance())
            } else {
                activity.addFragmentOnTop(ParentMy1Fragment.newInstance(EMyItem.SERVICES) as BaseFragment)
            }
        }
    }

    /**
     * Connecting a display sets the block flag and stops a visible player with a message.
     * Disconnecting only clears the flag and does not restart playback.
     */
    override fun onExternalDisplayCheckState(connected: Boolean) {
        val player = controlLimeChannelPlayer.getChannelPlayerInstance(activity) as ChannelPlayer
        if (connected) {
            mDisablePlayerOnExternalDisplay = true
            if (player.isPlayerShown) {
                player.stop()
                controlLimeChannelPlayer.hidePlayer()
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_when_external_display_connected))
            }
        } else {
            mDisablePlayerOnExternalDisplay = false
        }
    }

    /**
     * Registers for reconnect and reload broadcasts and for periodic external-display checks, then
     * resumes the player.
     */
    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        intentFilter.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE)
        intentFilter.addAction(LoadChannelsEpgByChannel.ACTION_RELOAD_CHANNEL_EPGS_COMPLETE)
        context?.registerReceiver(receiver, intentFilter)

        externalDisplayManager.registerPeriodicallyChecker(this)

        controlLimeChannelPlayer.onResume()
    }

    /**
     * In picture-in-picture mode (API 26 and up) everything is kept running, so the stream and the
     * broadcasts continue while the window is small.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= 26 && mContext.isInPictureInPictureMode)
            return

        context?.unregisterReceiver(receiver)

        externalDisplayManager.unregisterPeriodicallyChecker()

        controlLimeChannelPlayer.onPause()
    }

    /**
     * The player controller is stopped on every stop, whether or not picture-in-picture kept it
     * running through onPause.
     */
    override fun onStop() {
        super.onStop()
        controlLimeChannelPlayer.onStop()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Tears down every loader this fragment owns. Unless the activity is finishing, it also stops
     * the shared channel and movie player singletons.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        destroyLoaders()
        // Set before any late callback can run, so that checkPlayerStatus and the Wi-Fi dialog
        // stop showing the player.
        isDestroy = true
        if (!mContext.isFinishing) {
            val player = LimeChannelPlayer.getInstance(mContext) as LimeChannelPlayer
            val player2 = LimeMoviePlayer.getInstance(mContext) as LimeMoviePlayer
            player.stop()
            player.hidePlayer()
            player.onDestroy()
            player2.onDestroy()
        }
        // Drops a pending unban so the handler does not post for a fragment whose view is gone.
        handler.removeMessages(MSG_UNBAN_CHANNEL)
    }

    /**
     * The controller is torn down only when the activity is not finishing.
     */
    override fun onDestroy() {
        if (!mContext.isFinishing) {
            controlLimeChannelPlayer.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Decides which program to start with. A selected id loads that program from the NPVR source
     * or the regular guide, and no id starts without a program. An error also falls back to
     * starting without one.
     */
    private fun startFirstChannel() {
        if (mSelectedEpgDomainId != 0L) {
            if (isNpvrEpg) {
                getNpvrEpg()
            } else {
                EpgManager().getEpgById(mSelectedEpgDomainId, object : EpgManager.ICallback<EPGDomain?> {
                    override fun onSuccess(programm: EPGDomain?) {
                        initFirstEpg(programm)
                    }

                    override fun onError(e: Throwable?) {
                        initFirstEpg(null)
                    }
                })
            }
        } else {
            initFirstEpg(null)
        }
    }


    /**
     * Day offsets are measured from the new anchor program, so they go back to 0 before each
     * start. mPositionStart is not touched.
     */
    private fun resetPositions() {
        mPositionNext = 0
        mPositionPrev = 0
    }

    /**
     * Fetches the selected program through the NPVR lookup. A failure starts the channel with no
     * program rather than stopping.
     */
    private fun getNpvrEpg() {
        EpgManager().loadNpvrByEpgId(mSelectedEpgDomainId, object : EpgManager.ICallback<EPGDomain?> {
            override fun onSuccess(programm: EPGDomain?) {
                initFirstEpg(programm)
            }

            override fun onError(e: Throwable?) {

                initFirstEpg(null)
            }
        })
    }

    /**
     * Configures the controller and starts playback. It sets the URL and start position, the
     * catch-up and pause-live rights for the program, the pause-live session and the DRM token,
     * then refreshes the title and the guide.
     */
    internal fun initFirstEpg(mSelectedEpgDomain: EPGDomain?, startPosition: Long, isResumePlay: Boolean = false) {
        controlLimeChannelPlayer.initFirstUrl(mChannelId, mSelectedEpgDomain, mSelectedRecordProgramUrl,
                categoryId, channelPosition, startPosition, isResumePlay)
        if (mSelectedEpgDomain != null) {
            // Each right needs both the channel's access flag and the per-program check. Example:
            // a channel with pause access but a program that fails isPauseliveAvailable leaves
            // pause-live off.
            val tstvAvailable = mPlayingChannel != null && mPlayingChannel!!.isAccessPrevious
            val pauseLiveAvailable = mPlayingChannel != null && mPlayingChannel!!.isAccessPause
            controlLimeChannelPlayer.setTstvAvailable(tstvAvailable && ContentWorkerEpgUtils.isTstvAvailable(mSelectedEpgDomain, mPlayingChannel))
            controlLimeChannelPlayer.setPauseliveAvailable(pauseLiveAvailable && ContentWorkerEpgUtils.isPauseliveAvailable(mSelectedEpgDomain, mPlayingChannel))

            // A pause-live session is opened only for a program whose status is 0 and only when
            // pause-live ended up available. Otherwise the session id is reset to 0.
            if (ContentWorkerEpgUtils.getStatusEpg(mSelectedEpgDomain) == 0 && controlLimeChannelPlayer.isPauseliveAvailable) {
                controlLimeChannelPlayer.pauseLiveSessionId = mSelectedEpgDomain.id
            } else {
                controlLimeChannelPlayer.pauseLiveSessionId = 0
            }
        }
        // setDrmToken is also called with a null program, which happens on the no-selection start.
        controlLimeChannelPlayer.setDrmToken(mSelectedEpgDomain)
        controlLimeChannelPlayer.startFirstUrl()
        updateChannelTitle(controlLimeChannelPlayer.selectedChannelName)
        // Reloading the guide after the start lets the adapter find the played program and scroll
        // to it.
        reloadEpg()
    }

    /**
     * Chooses the start position for the program and delegates to the public overload. It returns
     * at once when the fragment is no longer added.
     */
    private fun initFirstEpg(mSelectedEpgDomain: EPGDomain?, isResumePlay: Boolean = false) {
        if (!isAdded) {
            return
        }

        resetPositions()

        this.mSelectedEpgDomain = mSelectedEpgDomain

        // Recording margins are handed to the controller before the URL is set up.
        if (mIsRecord) {
            controlLimeChannelPlayer.setPlayRecordParams(mRecordIncMin, mRecordDecMin)
        }

        // Continue-watching starts at the stored media position, or at 0 when the program could
        // not be loaded.
        if (fromContinueWatching) {
            if (mSelectedEpgDomain == null) {
                initFirstEpg(mSelectedEpgDomain, 0, isResumePlay)
                return
            }

            // Example: a media position 600 s after the program start gives a relative offset of
            // 600000 ms.
            mEpgProgressRelative = (argMediaPosition - mSelectedEpgDomain.epg.startDate.time).toInt()
            initFirstEpg(mSelectedEpgDomain, argMediaPosition, isResumePlay)

        } else if (isResumePlay) {
            // A resume uses mEpgProgress, which the reconnect branch of the receiver has already
            // made absolute.
            initFirstEpg(mSelectedEpgDomain, mEpgProgress, isResumePlay)
        } else {
            // The normal path waits until the fragment is at least started, then lets
            // InitFirstEpgAction pick the start.
            lifecycleScope.launchWhenStarted {
                InitFirstEpgAction(mSelectedEpgDomain, this@BaseEpgPlayFragment, isResumePlay).run()
            }
        }
    }

    /**
     * Hands the program's DRM token to the player, starting a refresh when the token is close to
     * expiry. A null program does nothing.
     */
    private fun updateDrmToken(epg: EPGDomain?) {
        if (epg == null)
            return
        var token = controlLimeChannelPlayer.getDrmTokenForEpg(epg)
        // Reload the token when it expires within the next five minutes
        if(token != null && !DateTime(token.expiration).minusMinutes(5).isAfterNow) {
            val channelId = epg.epg.channelId ?: 0L
            // The first listed action is used for the refresh request.
            var action = if(token.actions != null && token.actions.isNotEmpty()) token.actions[0] else null
            DRMManager()
                    .loadDrmToken(
                            context!!, null, channelId,
                            "widevine",
                            "remote_channel",
                            action!!,
                            object : DRMManager.ICallback<DRMToken> {
                                override fun onSuccess( drmToken: DRMToken?) {
                                   controlLimeChannelPlayer.updateDrmToken(drmToken)
                                }

                                override fun onError(error: Throwable) {
                                    controlLimeChannelPlayer.setDrmParams(null)
                                }
                            })
        }
        // The current token is set right away even while a refresh is running. The refreshed one
        // arrives later through updateDrmToken in the callback, and a failed refresh clears the
        // DRM parameters.
        controlLimeChannelPlayer.setDrmToken(token)
    }

    /**
     * Restarting with mCustomRandomIdLoader reloads the current day. Its result goes through
     * onCreateLoader and initViews.
     */
    private fun reloadEpg() {
        if (mContext != null) {
            val supportLoaderManager = mContext.supportLoaderManager
            supportLoaderManager?.restartLoader(mCustomRandomIdLoader, null, this)
        }
    }

    /**
     * Called as the panel slides. Past 4 percent of travel the player is hidden, and at or below 4
     * percent it is shown again, unless it is disabled or an external display is connected.
     */
    override fun showPlayer(slideOffset: Float) {
        if (mContext == null) {
            return
        }
        if (LimeChannelPlayer.getInstance(mContext as FragmentActivity?) == null) {
            return
        }
        if (!mPlayerEnable) {
            return
        }

        if (!mDisablePlayerOnExternalDisplay) {
            // Example: offset 0.1 hides the player once and sets the switch flag, 0.1 again does
            // nothing, and 0.02 shows it and clears the flag.
            if (slideOffset > 0.04f && !mEpgSwitcherOn) {
                mEpgSwitcherOn = true
                LimeChannelPlayer.getInstance(mContext as FragmentActivity?).hidePlayer()
            } else if (slideOffset <= 0.04f) {
                LimeChannelPlayer.getInstance(mContext as FragmentActivity?).showPlayer()
                mEpgSwitcherOn = false
            }
        }
    }

    /**
     * Maps the loader id to a day: the next-day id steps one day forward, the previous-day id one
     * day back, and any other id loads the anchor day.
     */
    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<List<EPGDomain>> {
        var date: DateTime? = null
        var isCatchUp = false
        if (idLoader == ID_LOADER_NEXT_DAY) {
            date = getDateInPeriod(NEXT_DAY)
        } else if (idLoader == ID_LOADER_PREV_DAY) {
            date = getDateInPeriod(PREV_DAY)
            // isLastEnableDay is a getter that returns false, so previous-day loads never request
            // catch-up data.
            isCatchUp = isLastEnableDay
        } else {
            date = getDateInPeriod(CURRENT)
        }
        if (null != date) {
            showLoadingBlock()
            // The controller's selected channel wins when it is positive. Otherwise the channel
            // from the arguments or the last switch is used.
            val mChannelIdGetter = controlLimeChannelPlayer.selectedChannelId
            val channelIdGet = if (mChannelIdGetter > 0L) mChannelIdGetter else mChannelId
            return EpgsLoader(mContext, channelIdGet, date.toDate(), isCatchUp)
        } else {
            // getDateInPeriod returns null only for a type other than the three constants. An
            // empty loader then ends the load without data.
            hideLoadingBlock()
            return EmptyLoader(mContext)
        }

    }

    /**
     * Handles every guide load. It registers the player callback once per channel, merges
     * previous-day and next-day results into the adapter, and on a full load rebuilds the adapter
     * and scrolls to the relevant program.
     */
    override fun initViews(idLoader: Int, data: List<EPGDomain>?) {
        // Null rows are dropped first, so every index below refers to a real program.
        var dataNotNull: MutableList<EPGDomain> = data?.filterNotNull()?.toMutableList() ?: ArrayList()

        // The callback stops playback with a not-subscribed error once the channel turns
        // unavailable. Otherwise it records the channel start time metric and starts tracking when
        // that event finishes.
        if (null == callback) {
            callback = Player.Callback { type, value ->
                if (mPlayingChannel != null && !mPlayingChannel!!.isAvailable) {
                    // Если канал стал недоступным - показываем ошибку
                    controlLimeChannelPlayer.stop()
                    controlLimeChannelPlayer.setPlayerError(getString(R.string.channel_not_subscribed))
                    return@Callback
                }
                Log.d(TAG, "Время появления изображения: " + dateFormat.format(System.currentTimeMillis()) + " ms")
                if (BaseApp.getInstance().timeMetricsManager.finishEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, TAG,
                                "Время запуска канала: ",
                                type,
                                value)) {
                    val controlLimeChannelPlayer = controlLimeChannelPlayer
                    controlLimeChannelPlayer?.startAddOttSpy()

                }
            }
            // isShowLoadingBlock receives the callback on each guide load, but the callback is
            // only built when it is null.
            controlLimeChannelPlayer?.isShowLoadingBlock(callback)
        }
        // Results that arrive after the fragment is removed touch no views. initSlidingPanel below
        // still runs for them.
        if (isAdded) {
            hideLoadingBlock()
            mDragView.isClickable = true
            mDragView.isEnabled = true

            // An empty previous-day or next-day result only hides the loading state. An empty
            // first-day result clears the list and shows the message block.
            if (dataNotNull.isNotEmpty()) {
                if (null != mAdapter) {
                    // Previous-day rows go in front, and the return skips updateToolbar and
                    // initSlidingPanel.
                    if (idLoader == ID_LOADER_PREV_DAY) {
                        layoutManager.findViewByPosition(0)
                        mAdapter?.addItemsInBeginning(dataNotNull.toList())
                        return

                    } else if (idLoader == ID_LOADER_NEXT_DAY) {
                        // Example: if row 30 was first fully visible, the list scrolls smoothly to
                        // row 35 after the next day is appended.
                        val scrollToPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        mAdapter?.addItemsInEnd(dataNotNull.toList())
                        recyclerView.smoothScrollToPosition(scrollToPosition + 5)
                        return
                    }
                }


                // A full load builds a new adapter. The controller gets it as well, so both use
                // the same rows.
                mAdapter = EpgAdapter(mContext, R.layout.list_item_epg, dataNotNull.toList(), mChannelId).also {
                    controlLimeChannelPlayer.setAdapter(it)
                }

                mDividerDecoration = DividerItemDecoration(mContext, 1)

                recyclerView.invalidateItemDecorations();
                mDividerDecoration?.let {
                    recyclerView.addItemDecoration(it)
                }

                recyclerView.adapter = mAdapter


                // A selected future program is the scroll target. Otherwise the played program is.
                // getEpgPositionById returns 0 when nothing matches.
                var position = when {
                    mSelectedEpgDomain?.inFuture() == true -> mAdapter?.getEpgPositionById(mSelectedEpgDomain!!.id)
                                ?: 0
                    else -> {
                        mAdapter?.getEpgPositionById(controlLimeChannelPlayer!!.playedEpgId)
                                ?: 0
                    }
                }

                // A position of 0 is treated as no match. The list then jumps to the last row if
                // it has status 2, or to the first row with status 1.
                if (position == 0) {
                    val itemCount = mAdapter?.itemCount ?: 0
                    // itemCount comes from the adapter just built from dataNotNull, so the index
                    // points at the last loaded program.
                    if (ContentWorkerEpgUtils.getStatusEpg(dataNotNull[itemCount - 1]) == 2) {
                        position = itemCount - 1
                    } else {

                        if (itemCount > 0) {
                            var i = 0
                            while (i < itemCount) {
                                val epg = dataNotNull[i]
                                val status = ContentWorkerEpgUtils.getStatusEpg(epg)
                                if (status == 1) {
                                    position = i
                                    break
                                }
                                i++
                            }
                        }

                    }
                }

                // The target row is placed 200 px below the top of the list.
                layoutManager.scrollToPositionWithOffset(
                        position,
                        200)
                // Only a selected future program not at row 0 is expanded.
                if ((mSelectedEpgDomain != null && mSelectedEpgDomain!!.inFuture()) && position > 0) {
                    mAdapter!!.setOpenItem(position)
                }

                // Removing before adding keeps a single scroll listener across repeated loads.
                recyclerView.removeOnScrollListener(scrollListener)
                recyclerView.addOnScrollListener(scrollListener)
            } else if (mCustomRandomIdLoader == idLoader) {
                recyclerView.adapter = null
                showMsgBlock()
            }

            updateToolbar()
        }

        // The first call wires the slide listener once the views are measured. Later calls return
        // at the null check.
        initSlidingPanel()
    }

    /**
     * All key events go to the player controller, which decides whether they are consumed.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return controlLimeChannelPlayer!!.onKeyController(v, keyCode, event)
    }

    /**
     * Hides the empty message while a load runs, so it cannot show together with the refresh
     * indicator.
     */
    override fun showLoadingBlock() {
        super.showLoadingBlock()
        mSwipeRefreshLayout?.isRefreshing = true
        blockedMessage?.visibility = View.GONE
    }

    override fun hideLoadingBlock() {
        super.hideLoadingBlock()
        mSwipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Stores the title in the base field, then lets the base class apply it.
     */
    override fun updateToolbarTitle(strTitle: String) {
        mResStringTitle = strTitle
        super.updateToolbarTitle()
    }

    /**
     * Switches channel directly when PIN-on-swipe is off or access is already granted. Otherwise
     * it asks AccessToContentManager, and the PIN listeners call back into this fragment.
     */
    protected open fun onSelectedChannelEvent(event: SelectedChannelEvent) {
        if (!ConfigManager.inst.pinOnSwipeEnabled()) {
            onSelectChannel(event)
            return
        }

        if (event.isAccessGranted) {
            onSelectChannel(event)
            return
        }

        // The channel is looked up locally so that both the access check and the not-subscribed
        // message use the same object.
        val chD = ChannelWorker.getChannelById(mContext, event.channelId)
        AccessToContentManager.getAccessToContentForChannel(mContext, chD, null, object : AccessToContentManager.IAccessChannelResult {
            // A granted state still goes through onAccessDeniedForChannel, with the granted-PIN
            // listener.
            override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                AccessToContentManager.onAccessDeniedForChannel(mContext,
                        accessState,
                        AccessGrantedPinListener(this@BaseEpgPlayFragment, event))
            }

            // A null access type ends silently. A date-blocked channel in the MEDIANET variant
            // shows the not-subscribed flow. Any other denial asks for a PIN through
            // AccessDeniedPinListener.
            override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel?) {
                if (AccessToContentManager.isNullAccessType(accessState)) {
                    return
                }
                if (accessState == AccessToContentManager.AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE
                        && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                    AccessToContentManager.onChannelNotSubscribed(mContext, chD)
                } else {
                    AccessToContentManager.onAccessDeniedForChannel(mContext,
                            accessState,
                            AccessDeniedPinListener(this@BaseEpgPlayFragment, event))
                }
            }
        })
    }

    /**
     * Applies a channel selection. It notifies the controller, collapses the panel, and for a
     * different channel pauses playback, sets the player flag, clears per-channel state and
     * reloads the play state.
     */
    fun onSelectChannel(event: SelectedChannelEvent) {
        controlLimeChannelPlayer!!.onChangeChannel()
        // The panel collapses even when the same channel is selected again, which then returns
        // right after.
        mSlidingUpPanelLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED

        if (mChannelId == event.channelId) {
            return
        } else {

            if (controlLimeChannelPlayer!!.getChannelPlayerInstance(activity).isPlaying()) {
                controlLimeChannelPlayer!!.pause()
            }
        }

        // PLAYER_DISABLE turns the player off for this channel, so showPlayer later returns at once.
        // Other values keep the previous setting.
        when (event.actionPlayer) {
            SelectedChannelEvent.START_PLAYER_YES, SelectedChannelEvent.START_PLAYER_NO -> {
                mPlayerEnable = true
            }
            SelectedChannelEvent.PLAYER_DISABLE -> {
                mPlayerEnable = false
                Log.i(TAG, "onSelectedChannelEvent $mPlayerEnable")
            }
        }
        // The old play state and player callback are dropped, so nothing from the previous channel
        // is applied to the new one.
        controlLimeChannelPlayer!!.setPlayState(null)
        callback = null
        mChannelId = event.channelId
        val bundle = Bundle()
        bundle.putLong(ARGS_CHANNEL_ID, event.channelId)
        // A zero program id makes the loader clear mSelectedEpgDomainId, so startFirstChannel
        // starts the new channel without a selected program.
        bundle.putLong(ARGS_SELECTED_EPG_ID, 0L)
        // Resets progress to the default, so an old resume position does not carry over to another
        // channel.
        mEpgProgress = Int.MIN_VALUE.toLong()
        mContext.supportLoaderManager.restartLoader(mChannelLoaderId, bundle, epgPlayStateLoaderCallbacks)
    }

    /**
     * Requires the view to exist. It is called only from initViews after the isAdded check.
     */
    protected fun showMsgBlock() {
        blockedMessage!!.visibility = View.VISIBLE
    }

    /**
     * Sets the toolbar to the played program's name. While the list's first row is visible, it
     * also asks for the previous day until the back limit is reached.
     */
    private fun updateToolbar() {
        var title: String = controlLimeChannelPlayer?.playedEpgName!!
        updateToolbarTitle(title)
        // Example: a played channel duration of 3 stops further previous-day loads once
        // mPositionPrev reaches -3. A missing duration uses 0, which stops them at the anchor day.
        if (mPositionPrev <= -(controlLimeChannelPlayer?.playedChannel?.duration ?: 0)) {
            return
        }
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            mContext.supportLoaderManager.restartLoader(ID_LOADER_PREV_DAY, null, this)
        }
    }

    /**
     * Builds the fetcher for program screenshots as a square sized from the wider of the
     * configured width and the width divided by the height coefficient.
     */
    private fun initScreenParams() {
        val resources = resources
        var dimesionResizeForEpg = resources.getDimensionPixelSize(R.dimen.epg_programm_screen_width)

        val heightCoefficientValue = TypedValue()
        resources.getValue(R.dimen.main_content_height_coefficient, heightCoefficientValue, true)

        // Example: width 300 and coefficient 1.5 give 200, so 300 stays and the fetcher is 300 by
        // 300. A coefficient of 0.5 gives 600 by 600.
        val dimesionResizeForEpgHeight = (dimesionResizeForEpg / heightCoefficientValue.float).toInt()
        if (dimesionResizeForEpg <= dimesionResizeForEpgHeight) {
            dimesionResizeForEpg = dimesionResizeForEpgHeight
        }
        mProgramScreenFetcher = IconFetcher.buildItemResize(mContext as FragmentActivity?, dimesionResizeForEpg,
                dimesionResizeForEpg)
    }

    /**
     * Each previous-day or next-day call moves its offset by one day before computing the date, so
     * repeated calls walk further from the anchor.
     */
    private fun getDateInPeriod(typeDay: Int): DateTime? {
        if (typeDay == CURRENT) {
            return getDate(mPositionStart)
        } else if (typeDay == NEXT_DAY) {
            mPositionNext += NEXT_DAY
            return getDate(mPositionNext)
        } else if (typeDay == PREV_DAY) {
            mPositionPrev += PREV_DAY
            return getDate(mPositionPrev)
        }
        return null
    }

    /**
     * Returns midnight of the day at the given offset from the selected program's start, or from
     * today when nothing is selected. Example: offset -1 with a program starting in the evening
     * gives midnight of the day before.
     */
    private fun getDate(position: Int): DateTime {
        return if (mSelectedEpgDomain != null) {
            DateTime(mSelectedEpgDomain!!.epg.startDate.time).plusDays(position).withTimeAtStartOfDay()
        } else {
            DateTime.now().plusDays(position).withTimeAtStartOfDay()
        }
    }

    /**
     * Destroys each loader id this fragment uses, so no result is delivered after the view is
     * gone.
     */
    private fun destroyLoaders() {
        val loaderManager: LoaderManager = mContext.getSupportLoaderManager()
        loaderManager.destroyLoader(mCustomRandomIdLoader)
        loaderManager.destroyLoader(ID_LOADER_PREV_DAY)
        loaderManager.destroyLoader(ID_LOADER_NEXT_DAY)
        loaderManager.destroyLoader(ID_LOADER_MEDIA_POSITION)
        loaderManager.destroyLoader(mChannelLoaderId)
        loaderManager.destroyLoader(mChannelDRMLoaderId)
    }

    /**
     * Prefixes the channel name with the guide title and a period, and leaves the title unchanged
     * for a null name.
     */
    private fun updateChannelTitle(channelName: String?) {
        if (channelName != null) {
            val channelTitle: TextView = this.channelTitle!!
            val str = ". "
            channelTitle.setText(resources.getString(R.string.title_epg) + str + channelName)
        }
    }

    protected open fun onReloadSubtitles(event: ReloadSubtitlesEvent) {}
    protected open fun onReloadAudioTracks(event: ReloadAudioTrackEvent) {}
    /**
     * Every menu item is reported as handled, and nothing else happens.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return true
    }

    override fun subscriptionEnd() {}
    /**
     * Toggles a recording. An existing recording asks to cancel it, and otherwise an access check
     * must pass before the create dialog appears.
     */
    fun setOrRemoveRecord(epg: EPGDomain) {
        val npvrManager = NpvrManager()
        if (epg.getRecordedProgram() != null) {
            showCancelRecordDialog(npvrManager, epg)
        } else {
            AccessToContentManager.getAccessToContentForChannel(mContext, null, epg, object : AccessToContentManager.IAccessChannelResult {
                public override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                    showCreateRecordDialog(npvrManager, epg)
                }

                public override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                    mContext.showMessage(EMessageType.MESSAGE_REC_LOW_ACCESS_LEVEL)
                }
            })
        }
    }

    /**
     * Programs with a series number offer a choice: index 0 records the series, 1 records only
     * this program, and 2 cancels without action. Other programs get a plain confirmation.
     */
    private fun showCreateRecordDialog(npvrManager: NpvrManager, epg: EPGDomain) {
        var dialog: ADialog
        if (!TextUtils.isEmpty(epg.epg.seriesNumber)) {
            val msg: String = "\n" + getString(R.string.dialog_title_rec_series) + "\n"
            val items: Array<String> = listOf(getString(R.string.dialog_btn_rec_all_series),
              getString(R.string.dialog_btn_rec_only_program),
              getString(R.string.btn_cancel)).toTypedArray()
            // Choices that arrive after the fragment is removed are ignored.
            dialog = AlertDialogFragment.newInstanceList(msg, items) { idxClicked ->
                if (isAdded()) {
                    when (idxClicked) {
                        0 -> createRecordSeries(npvrManager, epg)
                        1 -> createRecord(npvrManager, epg)
                    }
                }
            }
        } else {
            dialog = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert), getString(R.string.dialog_title_rec_program, epg.epg.name),
              object : ADialog.ABtnListener() {

                public override fun doOkClick() {
                    createRecord(npvrManager, epg)
                }
            })
        }

        mContext.showDialog(dialog)
    }

    /**
     * A series recording of a series program offers series cancel or single removal. Otherwise a
     * confirmation is shown whose text depends on whether the recording is active.
     */
    private fun showCancelRecordDialog(npvrManager: NpvrManager, epg: EPGDomain) {
        var dialog: ADialog
        if (!TextUtils.isEmpty(epg.epg.seriesNumber) && epg.getRecordedProgram().recSeries) {
            val msg: String = "\n" + getString(R.string.dialog_title_rec_item_remove_title) + "\n"
            val items: Array<String> = listOf(getString(R.string.dialog_title_rec_series_cancel_btn),
              getString(R.string.dialog_title_rec_item_remove_btn),
              getString(R.string.btn_cancel)).toTypedArray()
            dialog = AlertDialogFragment.newInstanceList(msg, items) { idxClicked ->
                if (isAdded()) {
                    when (idxClicked) {
                        0 -> cancelRecordSeries(npvrManager, epg)
                        1 -> removeRecord(npvrManager, epg)
                    }
                }
            }
        } else {
            var nPVRStatus: RecordedProgramDomain.NPVRStatus = RecordedProgramDomain.NPVRStatus.EMPTY
            val rec: RecordedProgramDomain? = epg.getRecordedProgram()
            if (rec != null && rec.getNpvrRecord() != null) {
                // The stored status number is used as an index into NPVRStatus.values().
                nPVRStatus = RecordedProgramDomain.NPVRStatus.values()[rec.getNpvrRecord().getStatus()]
            }
            // The ACTIVE status picks the active-removal text. Every other status, including
            // EMPTY, uses the recorded-removal text.
            val msgRes: Int = if (nPVRStatus === RecordedProgramDomain.NPVRStatus.ACTIVE) R.string.dialog_title_rec_remove_active else R.string.dialog_title_rec_remove_recorded
            dialog = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert), getString(msgRes, epg.epg.name),
              object : ADialog.ABtnListener() {

                public override fun doOkClick() {
                    removeRecord(npvrManager, epg)
                }
            })
        }

        mContext.showDialog(dialog)
    }

    /**
     * The callback keeps both the program and this fragment, so it can update the row when the
     * server answers.
     */
    private fun createRecord(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.createRecord(epg.epg.id!!, CreateRecordCallback(epg, this))
    }

    private fun removeRecord(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.removeRecord(epg.epg.id!!, RemoveRecordCallback(epg, this))
    }

    private fun createRecordSeries(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.createRecordSeries(epg.epg.id!!, epg.epg.seriesNumber, CreateRecordSeriesCallback(epg, this))
    }

    private fun cancelRecordSeries(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.cancelRecordSeries(epg.epg.id!!, epg.epg.seriesNumber, CancelRecordSeriesCallback(epg, this))
    }

    /**
     * Adds or removes a reminder. Programs that have finished or already started are refused with
     * a toast, and the list is rebound afterwards.
     */
    fun setOrRemoveNotification(epg: EPGDomain, set: Boolean) {
        if (epg.epg != null) {
            // The time checks run only when program data exists. Without it the reminder is
            // handled without a time check.
            if (epg.epg.endDate.time < System.currentTimeMillis()) {
                ToastUtils.show(mContext, R.string.channel_notification_finished_program)
                return
            } else if (epg.epg.startDate.time < System.currentTimeMillis() && epg.epg.endDate.time > System.currentTimeMillis()) {
                ToastUtils.show(mContext, R.string.channel_notification_started_program)
                return
            }
        }
        // The reminder is stored first, and only a saved one is attached to the program, reported
        // for the current profile and scheduled with start code 0.
        if (set) {
            val notification: NotificationDomain = NotificationDomain(epg, mContext.getContentResolver())
            if (notification.save(mContext.getContentResolver())) {
                epg.notification = notification

                val curProfile: Profile? = DataCache.getInst().getCurProfile()
                if (curProfile != null) ReminderLoader(true, curProfile.id, epg.id, mContext).execute()
                NotificationService.Companion.start(notification.id, 0)
            }
        } else if (epg.notification != null) {
            val curProfile: Profile? = DataCache.getInst().getCurProfile()
            if (curProfile != null) ReminderLoader(false, curProfile.id, epg.id, mContext).execute()
            NotificationService.Companion.start(epg.notification.id, 2)

            epg.notification = null
        }
        // Rebinding refreshes the bell icons for every row.
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * A constant false getter, used only for the catch-up flag of previous-day loads.
     */
    private val isLastEnableDay: Boolean
        get() = false

    /**
     * Holds the section title view for rows where the adapter returns no program.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvSectionName: TextView? = null

        init {
            tvSectionName = itemView.findViewById<View>(R.id.tvSectionName) as TextView
        }
    }

    /**
     * Binds one program row and routes its clicks through a single ItemListener. It also holds the
     * actions that start a program, look up its recording and set the recording playback.
     */
    inner class EpgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTime: TextView
        var tvName: TextView
        var tvDescription: TextView
        var ivProgrammScreenshot: ImageView
        var ivProgrammPlay: ImageView
        var descriptionFullView: TextView
        var contentDescriptionView: View
        var progressBar: ProgressBar
        var imageContainer: RelativeLayout
        var layoutSelected: View
        var playing: View
        var play: View
        var ivNotification: ImageView
        var ivPlayIndicator: ImageView
        var ivNotificationIndicator: ImageView
        var addNotificationLayout: View
        var ivRecord: ImageView
        var ivRecordIndicator: ImageView
        var addRecordLayout: View

        /**
         * The program currently bound to this row. It is updated on each bind so that clicks act
         * on the right program.
         */
        var epgInVh: EPGDomain?= null

        /**
         * One listener serves the row, its play button, the reminder and record areas and the play
         * indicator. The adapter re-assigns the indicator's listener on each bind.
         */
        val itemListener: OnDoubleClickListener

        init {
            this.itemListener = ItemListener(this, this@BaseEpgPlayFragment)
            tvTime = itemView.findViewById(R.id.tvTime)
            tvName = itemView.findViewById(R.id.tvName)
            tvDescription = itemView.findViewById(R.id.tvDescription)
            ivProgrammScreenshot = itemView.findViewById(R.id.ivProgrammScreenshot)
            ivProgrammPlay = itemView.findViewById(R.id.ivProgrammPlay)
            descriptionFullView = itemView.findViewById(R.id.tvDescriptionFull)
            contentDescriptionView = itemView.findViewById(R.id.contentDescriptionBlock)
            progressBar = itemView.findViewById(R.id.progressBar)
            imageContainer = itemView.findViewById(R.id.image_container)
            layoutSelected = itemView.findViewById(R.id.epg_title_item)
            playing = itemView.findViewById(R.id.playing)
            play = itemView.findViewById(R.id.play)
            ivNotification = itemView.findViewById(R.id.ivNotification)
            ivPlayIndicator = itemView.findViewById(R.id.ivIndicatorPlay)
            ivNotificationIndicator = itemView.findViewById(R.id.ivNotificationIndicator)
            addNotificationLayout = itemView.findViewById(R.id.addNotificationLayout)
            ivRecord = itemView.findViewById(R.id.ivRecord)
            ivRecordIndicator = itemView.findViewById(R.id.ivRecordIndicator)
            addRecordLayout = itemView.findViewById(R.id.addRecordLayout)

            itemView.setOnClickListener(itemListener as View.OnClickListener)

            play.setOnClickListener(itemListener as View.OnClickListener)

            addNotificationLayout.setOnClickListener(itemListener as View.OnClickListener)
            addRecordLayout.setOnClickListener(itemListener as View.OnClickListener)

            ivPlayIndicator.setOnClickListener(itemListener as View.OnClickListener)
        }

        /**
         * Leaving continue-watching mode here keeps a manual pick from reusing the stored media
         * position. RunEpgResult then decides through the access check.
         */
        fun runEpg(epg: EPGDomain) {
            fromContinueWatching = false
            AccessToContentManager.getAccessToContentForChannel(this@BaseEpgPlayFragment.mContext, null, epg, RunEpgResult(this, epg, this@BaseEpgPlayFragment))
        }

        /**
         * Programs with a recording, or on a channel with active timeshift and a non-empty DVR
         * URL, first load the saved media position through a loader. All others start at once.
         */
        fun checkMediaPositionAndStartProgramm(epg: EPGDomain, record: RecordedProgramDomain?) {
            var hasOpp24Collectings = false
            if (record != null) {
                hasOpp24Collectings = true
            } else {
                // The tstvActive and dvrUrl values of the channel are force-unwrapped here.
                if (mPlayingChannel != null && mPlayingChannel!!.channel != null &&
                        mPlayingChannel!!.channel.tstvActive!! && mPlayingChannel!!.channel.dvrUrl!!.length > 0) {
                    hasOpp24Collectings = true
                }
            }
            // The media-position loader gets this holder, so its callback can continue with
            // startProgramm or setRecord.
            if (hasOpp24Collectings) {
                val loaderMediaPosition = LoaderMediaPositionCallbacks(this@BaseEpgPlayFragment, epg, record, this)
                this@BaseEpgPlayFragment.mContext.supportLoaderManager.restartLoader(ID_LOADER_MEDIA_POSITION, null, loaderMediaPosition)
            } else {
                startProgramm(epg)
            }
        }

        /**
         * Starts the chosen program after the playback gate passes. It sets the stream type from
         * the seek offset, refreshes the DRM token and lets the controller switch programs.
         */
        fun startProgramm(epg: EPGDomain?) {
            // The gate runs first, so a ban or limit shows its message before the early returns
            // below.
            checkPlayerStatus()
            if (banPlaying) return
            if (checkBanChannel(mPlayingChannel)) return

            // The seek offset decides the stream type. A type of 1 is then passed on as
            // start-over.
            controlLimeChannelPlayer.setEpgTypeBySeekPosition(epg, mEpgProgressRelative)
            val isStartOver = controlLimeChannelPlayer.epgType == 1
            updateDrmToken(epg)
            // The title and rows are refreshed only when the controller reports that the switch
            // happened.
            if (controlLimeChannelPlayer.onChangeEpg(epg, mEpgSwitcherOn, true, isStartOver, mEpgProgressRelative)) {
                epg!!.epg?.let { updateToolbarTitle(it.name) }
                mAdapter!!.notifyDataSetChanged()
            }

            // The panel collapses even when the switch was refused.
            mSlidingUpPanelLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }


        /**
         * Uses the locally stored recording when there is one. Otherwise it asks the worker to
         * load it, and the same callback receives either result.
         */
        fun getNpvrRecord(epg: EPGDomain, callback: NpvrManager.ICallback<RecordedProgramDomain?>) {
            val npvrRecord = NpvrWorker.getByEpgId(context!!, epg.epg.id!!)

            if (npvrRecord == null) {
                NpvrWorker.loadRecordByEpgId(epg.epg.id!!, callback)
            } else {
                callback.onSuccess(npvrRecord)

            }
        }


        /**
         * A recording with status 2 for a program with status 2 is played from its DVR URL with
         * its margins. Anything else resets the stream type to 0.
         */
        fun setRecord(epg: EPGDomain, npvrRecord: RecordedProgramDomain?) {
            val isCatchUpAvailable = npvrRecord?.npvrRecord != null &&
                    npvrRecord.npvrRecord.status == 2
            if (isCatchUpAvailable && ContentWorkerEpgUtils.getStatusEpg(epg) == 2) {

                controlLimeChannelPlayer.setPlayRecordParams(npvrRecord?.npvrRecord?.incMin
                        ?: 0, npvrRecord?.npvrRecord?.decMin ?: 0)
                controlLimeChannelPlayer.setPlayRecord(npvrRecord!!.npvrRecord.dvrProgramUrl)
            } else {
                controlLimeChannelPlayer.epgType = 0
            }
        }

    }

    /**
     * Renders the day-grouped program list. Each row's badges, colors, play and record controls
     * follow the program's status and the channel's rights, and at most one row (openPos) is
     * expanded with its screenshot and description.
     */
    inner class EpgAdapter(context: Context, resource: Int, objects: List<EPGDomain>?, channelId: Long) : BaseRecyclerArrayAdapter<EPGDomain, RecyclerView.ViewHolder>(context, resource, objects) {
        /**
         * Rows for which getItem returns null use this type and bind as date section headers.
         */
        private var TYPE_HEADER = 1
        private val TYPE_ITEM = 0
        private val mRequestManager: RequestManager
        /**
         * -1 means no row is expanded. Appending days resets it, because positions shift.
         */
        var openPos = -1
            private set
        private val csl: ColorStateList?
        private val pastCsl: ColorStateList?
        private val faceMedium: Typeface
        private val faceRegular: Typeface
        private val epgDescription: String
        private val epgImageManager: EpgImageManager
        private lateinit var channel: ChannelDomain
        private var mIsTstv = false
        private var mIsRecordAccess: Boolean = false
        private var mIsPauseliveActive: Boolean = false

        /**
         * The row of the program the controller marks as online. A result of 0 can also mean no
         * match.
         */
        val onlinePosition: Int
            get() = getEpgPositionById(controlLimeChannelPlayer!!.selectedOnlineEpgId)

        /**
         * Loads the channel and writes its rights into the controller, but only when there are
         * rows. channel stays uninitialized for an empty adapter.
         */
        init {
            mRequestManager = Glide.with(mContext as FragmentActivity)
            csl = ContextCompat.getColorStateList(this@BaseEpgPlayFragment.context!!, R.color.epg_item_text_selector)
            pastCsl = ContextCompat.getColorStateList(this@BaseEpgPlayFragment.context!!, R.color.epg_past_item_text_selector)
            faceMedium = Typeface.createFromAsset(mContext.assets, "fonts/Roboto-Medium.ttf")
            faceRegular = Typeface.createFromAsset(mContext.assets, "fonts/Roboto-Regular.ttf")
            epgDescription = mRes.getString(R.string.epg_description)
            epgImageManager = BaseApp.getInstance().epgImageManager

            if (objects != null && !objects.isEmpty()) {
                channel = ChannelDomain.load(mContext.contentResolver, channelId)

                val playedEpg = controlLimeChannelPlayer!!.playedEpg

                mIsTstv = channel.isAccessPrevious
                mIsRecordAccess = channel.isAccessRecord
                mIsPauseliveActive = channel.isAccessPause

                // Catch-up and pause-live need both the channel's access flag and the per-program
                // check for the played program.
                controlLimeChannelPlayer!!.isTstvAvailable = mIsTstv && ContentWorkerEpgUtils.isTstvAvailable(playedEpg, channel)

                controlLimeChannelPlayer!!.isPauseliveAvailable = mIsPauseliveActive && ContentWorkerEpgUtils.isPauseliveAvailable(playedEpg, channel)

                var pauseLiveAvailable = false

                // A pause-live session id is kept only for a played program with status 0 and
                // available pause-live. Otherwise it is reset to 0.
                if (ContentWorkerEpgUtils.getStatusEpg(playedEpg) == 0
                        && controlLimeChannelPlayer!!.isPauseliveAvailable) {
                    controlLimeChannelPlayer!!.pauseLiveSessionId = playedEpg.id
                    pauseLiveAvailable = true
                }

                if (!pauseLiveAvailable) {
                    controlLimeChannelPlayer!!.pauseLiveSessionId = 0
                }
            }
        }

        /**
         * Program rows use the tablet or phone layout according to the adapter mode. Every other
         * view type gets the section header layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            val v: View

            when (viewType) {
                TYPE_ITEM -> {
                    // The mode comes from the base adapter.
                    v = if (mCurMode == AdapterMode.TABLET) {
                        mInflater.inflate(R.layout.list_item_epg, parent, false)
                    } else {
                        mInflater.inflate(R.layout.list_item_epg_phone, parent, false)
                    }
                    viewHolder = EpgViewHolder(v)
                }
                else -> {
                    v = mInflater.inflate(R.layout.list_item_epg_section, parent, false)
                    viewHolder = HeaderViewHolder(v)
                }
            }
            return viewHolder
        }

        /**
         * Binds one row in layers. Status sets colors, buttons and badges, the expanded state adds
         * the screenshot and description, live programs get a progress bar and live badge, and the
         * played program gets a highlight.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is EpgViewHolder) {
                val epg = getItem(position)!!

                val isRecordable = epg.recordable
                val lookupContext = context!!
                val lookupEpgId = if (epg.epg != null) epg.epg.id else null
                // Items without program data have no recording to look up
                val npvrRecord = if (lookupEpgId != null) NpvrWorker.getByEpgId(lookupContext, lookupEpgId) else null
                // A recording counts as scheduled here only when its stored status is 2. Such past
                // programs then get the recording badge and stay playable.
                val isScheduledRecord = npvrRecord?.npvrRecord?.status != null &&
                        npvrRecord.npvrRecord?.status == 2

                val epgHolder = viewHolder
                epgHolder.epgInVh = epg
                epgHolder.tvTime.text = epg.timeStr
                if (epg.epg != null) {
                    epgHolder.tvName.text = epg.epg.name
                }
                val statusEpg = ContentWorkerEpgUtils.getStatusEpg(epg)

                // mIsTstv is recomputed per row from the program, so the badge logic below uses
                // this row's catch-up right and not the channel-wide one.
                mIsTstv = isRecordable && ContentWorkerEpgUtils.isTstvAvailable(epg, channel)

                // Status 0 keeps the play button and an active indicator. Status 1 hides play and
                // shows the reminder controls. Status 2 uses the past-item colors. Any other value
                // binds like status 1.
                when (statusEpg) {
                    0 -> {
                        updateTextColors(csl, epgHolder.tvTime, epgHolder.tvName, epgHolder.tvDescription)
                        epgHolder.play.visibility = View.VISIBLE
                        epgHolder.addNotificationLayout.visibility = View.GONE
                        epgHolder.ivPlayIndicator.setOnClickListener(epgHolder.itemListener)
                        toggleSetRecordVisibility(epgHolder, epg)
                    }
                    1 -> {
                        updateTextColors(csl, epgHolder.tvTime, epgHolder.tvName, epgHolder.tvDescription)
                        epgHolder.play.visibility = View.GONE
                        epgHolder.addNotificationLayout.visibility = View.VISIBLE

                        if (mIsTstv) {
                            epgHolder.ivPlayIndicator.setImageResource(R.drawable.badge_01)
                        } else if (mIsRecordAccess) {
                            epgHolder.ivPlayIndicator.setImageResource(R.drawable.badge_04)
                        } else {
                            epgHolder.ivPlayIndicator.setImageDrawable(null)
                        }
                        // The indicator is not clickable for these rows, since nothing can be
                        // played from it.
                        epgHolder.ivPlayIndicator.setOnClickListener(null)

                        toggleSetRecordVisibility(epgHolder, epg)
                        toggleEpgNotification(epgHolder, position, epg)
                    }
                    2 -> {
                        updateTextColors(pastCsl, epgHolder.tvTime, epgHolder.tvName, epgHolder.tvDescription)
                        epgHolder.play.visibility = View.VISIBLE
                        epgHolder.addNotificationLayout.visibility = View.GONE
                        epgHolder.ivNotificationIndicator.visibility = View.INVISIBLE

                        // A scheduled recording takes precedence over catch-up for the badge and
                        // click. Without either, the play button is hidden too.
                        if (isScheduledRecord) {
                            epgHolder.ivPlayIndicator.setImageResource(R.drawable.badge_04)
                            epgHolder.ivPlayIndicator.setOnClickListener(epgHolder.itemListener)
                        } else if (mIsTstv) {
                            epgHolder.ivPlayIndicator.setImageResource(R.drawable.badge_02)
                            epgHolder.ivPlayIndicator.setOnClickListener(epgHolder.itemListener)
                        } else {
                            epgHolder.ivPlayIndicator.setImageDrawable(null)
                            epgHolder.play.visibility = View.GONE
                            epgHolder.ivPlayIndicator.setOnClickListener(null)
                        }

                        toggleSetRecordVisibility(epgHolder, epg)
                    }
                    else -> {
                        updateTextColors(csl, epgHolder.tvTime, epgHolder.tvName, epgHolder.tvDescription)
                        epgHolder.play.visibility = View.GONE
                        epgHolder.addNotificationLayout.visibility = View.VISIBLE

                        if (mIsTstv) {
                            epgHolder.ivPlayIndicator.setImageResource(R.drawable.badge_01)
                        } else if (mIsRecordAccess) {
                            epgHolder.ivPlayIndicator.setImageResource(R.drawable.badge_04)
                        } else {
                            epgHolder.ivPlayIndicator.setImageDrawable(null)
                        }
                        epgHolder.ivPlayIndicator.setOnClickListener(null)

                        toggleSetRecordVisibility(epgHolder, epg)
                        toggleEpgNotification(epgHolder, position, epg)
                    }
                }

                // Only the expanded row is marked selected.
                epgHolder.layoutSelected.isSelected = position == openPos

                if (position == openPos) {
                    epgHolder.contentDescriptionView.visibility = View.VISIBLE
                    // The content description marks the expanded row with "2". The played-row
                    // check below can overwrite it with "1".
                    viewHolder.itemView.contentDescription = "2"

                    // The large play icon appears only when catch-up is allowed and the status is
                    // not 1.
                    if (statusEpg != 1 && mIsTstv) {
                        epgHolder.ivProgrammPlay.setImageResource(R.drawable.ic_player_play_normal)
                    } else {
                        epgHolder.ivProgrammPlay.setImageDrawable(null)
                    }

                    epgHolder.ivProgrammScreenshot.layoutParams = RelativeLayout.LayoutParams(
                            mProgramScreenFetcher!!.imageWidth,
                            mProgramScreenFetcher!!.imageHeight)
                    epgImageManager.setImageForView(context!!, epg, mProgramScreenFetcher!!, mRequestManager, epgHolder.ivProgrammScreenshot)
                    epgHolder.ivProgrammScreenshot.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_placeholder_program))

                    if (epg.epg != null) {
                        // A missing description is set to an empty string before fetching, so
                        // rebinds while the request runs do not send another request. A failed
                        // fetch leaves it empty.
                        if (epg.epg.description == null) {
                            epg.epg.description = ""
                            EpgManager().getEpgDescById(epg.epg.id!!, object : EpgManager.ICallback<String> {
                                override fun onSuccess(result: String) {
                                    epg.epg.description = result
                                    setEpgDescription(viewHolder, result)
                                }

                                override fun onError(e: Throwable?) {
                                }
                            })
                        } else {
                            val desc = if (epg.epg.description != null) epg.epg.description else ""
                            // The description is rebuilt only when the text on screen differs from
                            // the label plus description.
                            if (epgHolder.descriptionFullView.text.toString() != "$epgDescription $desc") {
                                setEpgDescription(epgHolder, desc)
                            }
                        }
                    } else {
                        epgHolder.descriptionFullView.text = ""
                    }

                    epgHolder.tvName.setTypeface(faceMedium)
                    epgHolder.tvDescription.setTypeface(faceMedium)
                } else {
                    viewHolder.itemView.contentDescription = ""
                    epgHolder.contentDescriptionView.visibility = View.GONE
                    epgHolder.tvName.setTypeface(faceRegular)
                    epgHolder.tvDescription.setTypeface(faceRegular)
                }

                // For live rows the short description is replaced by the controller's online
                // progress. Badges rank pause-live first, then catch-up, then none, overriding the
                // status-based badge above.
                if (epg.epg != null && isLive(epg)) {
                    epgHolder.tvDescription.visibility = View.INVISIBLE
                    epgHolder.progressBar.visibility = View.VISIBLE
                    epgHolder.progressBar.progress = controlLimeChannelPlayer!!.selectedOnlineProgress

                    // Only the TCA variant shows the live badge, and it hides the badge only when
                    // the home-network check is explicitly false.
                    if (EAppVariant.TCA == BaseBuildConfigConstants.APP_VARIANT) {
                        if (isHomeNetwork == false) {
                            epgHolder.ivNotificationIndicator.visibility = View.GONE
                        } else {
                            epgHolder.ivNotificationIndicator.visibility = View.VISIBLE
                            epgHolder.ivNotificationIndicator.setImageResource(R.drawable.badge_live)
                        }
                    }

                    if (epg.recordable && mIsPauseliveActive) {
                        epgHolder.ivPlayIndicator.setImageResource(R.drawable.badge_03)
                    } else if (mIsTstv) {
                        epgHolder.ivPlayIndicator.setImageResource(R.drawable.badge_01)
                    } else {
                        epgHolder.ivPlayIndicator.setImageDrawable(null)
                    }
                } else {
                    epgHolder.tvDescription.visibility = View.GONE
                    epgHolder.progressBar.visibility = View.GONE
                }

                if(epg.epg != null) {
                    val epgId = epg.epg.id
                    val playedEpgId = controlLimeChannelPlayer!!.playedEpgId

                    // The played program gets the playing background and the "1" content
                    // description. Every other row has its background cleared, so recycled rows
                    // lose a stale highlight.
                    if (epgId != null && epgId == playedEpgId) {
                        viewHolder.itemView.contentDescription = "1"
                        epgHolder.playing.setBackgroundResource(R.drawable.bg_list_item_playing)
                    } else {
                        epgHolder.playing.setBackgroundResource(0)
                    }
                } else {
                    epgHolder.playing.setBackgroundResource(0)
                }
            } else if (viewHolder is HeaderViewHolder) {
                onBindHeaderViewHolder(viewHolder, position)
            }
        }

        /**
         * A null item becomes a header row, and everything else is a program row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isPositionHeader(position)) TYPE_HEADER else TYPE_ITEM
        }

        fun isPositionHeader(position: Int): Boolean {
            return getItem(position) == null
        }

        /**
         * A header takes its date from the item after it and collapses to GONE when that item or
         * its date is missing.
         */
        private fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val header = holder as HeaderViewHolder?
            val item = getItem(position + 1)
            if (header?.tvSectionName != null && item != null && item.dateStr != null) {
                holder.itemView.visibility = View.VISIBLE
                header.tvSectionName!!.text = item.dateStr
            } else {
                holder.itemView.visibility = View.GONE
            }
        }

        /**
         * Both ends are inclusive. Example: a program from 10:00 to 11:00 counts as live at
         * exactly 11:00.
         */
        private fun isLive(epg: EPGDomain): Boolean {
            val currentTimeMillis = System.currentTimeMillis()
            val startTime = epg.epg.startDate.time
            val stopTime = epg.epg.endDate.time
            return startTime <= currentTimeMillis && currentTimeMillis <= stopTime
        }

        /**
         * Inserts an earlier day in front and scrolls to the last inserted row, which keeps the
         * earlier top row just below the view. Example: 20 new rows scroll to index 19.
         */
        fun addItemsInBeginning(beginnerList: List<EPGDomain>) {
            if (!beginnerList.isEmpty()) {
                openPos = -1
                val firstAddIndex = beginnerList.size
                addAllInBeginning(beginnerList)
                layoutManager.scrollToPositionWithOffset(firstAddIndex - 1, 0)
            }
        }

        /**
         * Appends a later day and collapses any expanded row, because positions may shift.
         */
        fun addItemsInEnd(endList: List<EPGDomain>) {
            if (!endList.isEmpty()) {
                openPos = -1
                addAll(endList)
            }
        }


        /**
         * Linear scan for the first row whose program id matches. Empty lists and misses both
         * return 0, which callers cannot tell apart from a match at row 0.
         */
        fun getEpgPositionById(epgOnlineId: Long): Int {
            val size = this.mItems.size - 1
            if (size >= 0) {
                var i = 0
                while (true) {
                    val position = i++
                    val row = this.mItems[position]
                    if (row != null && row.epg != null && row.epg.id != null && row.epg.id == epgOnlineId) {
                        return position
                    }
                    if (i > size) {
                        break
                    }
                }
            }
            return 0
        }

        /**
         * Rebinds every row so the old expanded row collapses and the new one expands.
         */
        fun setOpenItem(pos: Int) {
            openPos = pos
            notifyDataSetChanged()
        }


        /**
         * Phone mode flows the text around the screenshot and record area through the image
         * manager. Other modes set the description with its label in bold.
         */
        fun setEpgDescription(holder: EpgViewHolder, description: String) {
            val blackBold = StyleSpan(Typeface.BOLD)
            val appMode = BaseApp.getInstance().appMode
            if (appMode === EAppMode.PHONE_MODE) {
                epgImageManager.tryFlowText(
                        epgDescription + " " + description,
                        holder.imageContainer,
                        holder.descriptionFullView,
                        holder.addRecordLayout,
                        blackBold)
            } else {
                val spannableString = SpannableString(epgDescription + " " + description)
                // The bold span covers only the label, ending before the space that joins it to
                // the description.
                spannableString.setSpan(blackBold, 0, epgDescription.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.descriptionFullView.text = spannableString
            }

        }


        /**
         * A reminder selects the bell and shows the indicator, and the indicator is marked
         * selected only on the expanded row.
         */
        private fun toggleEpgNotification(holder: EpgViewHolder, position: Int, epg: EPGDomain?) {
            if (epg!!.notification == null) {
                holder.ivNotification.isSelected = false
                holder.ivNotificationIndicator.visibility = View.INVISIBLE
            } else {
                holder.ivNotification.isSelected = true
                holder.ivNotificationIndicator.isSelected = position == openPos
                holder.ivNotificationIndicator.visibility = View.VISIBLE
            }
        }

        /**
         * The record control shows only when the worker allows NPVR recording for this channel,
         * time span and recordable flag. Its icon then reflects whether a recording exists.
         */
        private fun toggleSetRecordVisibility(holder: EpgViewHolder, epg: EPGDomain?) {
            if (ChannelWorker.canBeRecordedByNpvr(this@BaseEpgPlayFragment.context, epg!!.epg.channelId!!, epg.epg.startDate.time, epg.epg.endDate.time, epg.epg.recordable!!)) {
                holder.addRecordLayout.visibility = View.VISIBLE
                if (epg.recordedProgram != null) {
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_selected_new)
                    holder.ivRecordIndicator.visibility = View.VISIBLE
                } else {
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new)
                    holder.ivRecordIndicator.setImageDrawable(null)
                    holder.ivRecordIndicator.visibility = View.GONE
                }
            } else {
                holder.ivRecordIndicator.setImageDrawable(null)
                holder.ivRecordIndicator.visibility = View.GONE
                holder.addRecordLayout.visibility = View.GONE
            }
        }

        /**
         * Applies one color state list to every text view given. A null list is passed through to
         * setTextColor unchanged.
         */
        fun updateTextColors(csl: ColorStateList?, vararg tvS: TextView) {
            for (tv in tvS) {
                tv.setTextColor(csl)
            }
        }
    }

    companion object {

        /**
         * Lives in the companion, so it is shared by every instance of this fragment. It is set by
         * the disable-content event and read by checkPlayerStatus and startProgramm.
         */
        private var banPlaying: Boolean = false

        // Loader ID's

        private val CURRENT = 0

        private val DAYS_TO_LOAD_BACK = -3

        private val PREV_DAY = -1
        private val NEXT_DAY = 1

        /**
         * Fixed ids let the scroll listener, updateToolbar and onCreateLoader recognize day loads.
         * Adding CURRENT, which is 0, leaves them unchanged.
         */
        private val ID_LOADER_NEXT_DAY = 6325316 + CURRENT
        private val ID_LOADER_PREV_DAY = 9434316 + CURRENT
        /**
         * Drawn once per process, so every instance shares this media-position loader id.
         */
        private val ID_LOADER_MEDIA_POSITION = BaseFragment.RANDOM.nextInt()
        private val ID_LOADER_SWIPE_CHANNELS = 7777888 + CURRENT
        // Messages'

        private val MSG_SHOW_DIALOG = 201
        private val MSG_UNBAN_CHANNEL = 202

        // Arguments

        private val ARGS_CHANNEL_ID = "args_channel_id"
        /**
         * This key is also read by the play-state loader, which copies the id back into
         * mSelectedEpgDomainId.
         */
        private val ARGS_SELECTED_EPG_ID = "args_selected_epg"
        private val ARGS_SELECTED_EPG_PROGRESS = "args_selected_epg_progress"
        private val ARGS_SELECTED_EPG_MEDIAPOSITION = "args_selected_epg_mediaposition"
        private val ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"
        private val ARGS_SELECTED_RECORD_URL = "args_selected_record"
        private val ARGS_CATEGORY_ID = "category_id"
        private val ARGS_CHANNEL_POSITION = "args_channel_position"
        private val ARGS_SELECTED_EPG_NPVR = "args_selected_epg_npvr"

        /**
         * Opens a channel with no program selected, so startFirstChannel starts without a program.
         */
        fun initArgs(channelId: Long, categoryId: Long, channelPosition: Int) = Bundle().apply {
            putLong(ARGS_CHANNEL_ID, channelId)
            putLong(ARGS_CATEGORY_ID, categoryId)
            putInt(ARGS_CHANNEL_POSITION, channelPosition)
        }

        fun initArgs(channelId: Long, epgId: Long, categoryId: Long, channelPosition: Int) = Bundle().apply {
            putLong(ARGS_CHANNEL_ID, channelId)
            putLong(ARGS_SELECTED_EPG_ID, epgId)
            putLong(ARGS_CATEGORY_ID, categoryId)
            putInt(ARGS_CHANNEL_POSITION, channelPosition)
        }

        fun initArgs(channelId: Long, epgId: Long, categoryId: Long, channelPosition: Int, epgProgress: Long) = Bundle().apply {
            putLong(ARGS_CHANNEL_ID, channelId)
            putLong(ARGS_SELECTED_EPG_ID, epgId)
            putLong(ARGS_CATEGORY_ID, categoryId)
            putInt(ARGS_CHANNEL_POSITION, channelPosition)
            putLong(ARGS_SELECTED_EPG_PROGRESS, epgProgress)
        }

        /**
         * Both record overloads set the NPVR flag, so onCreate sends the selected program through
         * the NPVR lookup. An empty or null URL still leaves mIsRecord false.
         */
        fun initArgs(channelId: Long, epgId: Long, mSelectedRecordProgramUrl: String?, categoryId: Long, channelPosition: Int) = Bundle().apply {
            putLong(ARGS_CHANNEL_ID, channelId)
            putLong(ARGS_SELECTED_EPG_ID, epgId)
            putBoolean(ARGS_SELECTED_EPG_NPVR, true)
            putString(ARGS_SELECTED_RECORD_URL, mSelectedRecordProgramUrl)
            putLong(ARGS_CATEGORY_ID, categoryId)
            putInt(ARGS_CHANNEL_POSITION, channelPosition)
        }

        /**
         * The media position is given in seconds and converted to milliseconds in onCreate.
         * Setting fromContinueWatching makes initFirstEpg start from it.
         */
        fun initArgs(channelId: Long, epgId: Long, mSelectedRecordProgramUrl: String?, categoryId: Long, channelPosition: Int, mediaPosition: Long, fromContinueWatching: Boolean) = Bundle().apply {
            putLong(ARGS_CHANNEL_ID, channelId)
            putLong(ARGS_SELECTED_EPG_ID, epgId)
            putBoolean(ARGS_SELECTED_EPG_NPVR, true)
            putString(ARGS_SELECTED_RECORD_URL, mSelectedRecordProgramUrl)
            putLong(ARGS_CATEGORY_ID, categoryId)
            putInt(ARGS_CHANNEL_POSITION, channelPosition)
            putLong(ARGS_SELECTED_EPG_MEDIAPOSITION, mediaPosition)
            putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)
        }
    }
}
