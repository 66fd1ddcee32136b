package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.text.SimpleDateFormat
import java.util.Date
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.LiveEvent
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.EpgStateLoader
import tv.caldalin.android.lime.mobile.loaders.async.ChannelsByAccessoryAndLevelSortOrderLoader
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsEpgByChannel
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.sdk.sdp.objects.Channel
import tv.caldalin.android.smartplayer.enums.SwipeDirection
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService

abstract class BaseEpgPlayFragment(iFrame: IFrame) : BaseListLoaderFragment<List<EPGDomain>?>(iFrame), View.OnKeyListener, EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {
    private var mPlayerEnable = false
    private var mPlayingChannel: ChannelDomain? = null
    private val checkSubscriptionManager = CheckSubscriptionManager()
    /**
     * Int.MIN_VALUE marks that no resume position has been set yet.
     */
    private var mEpgProgress = Int.MIN_VALUE.toLong()
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Both views are hidden first and shown again only when playback is disabled, so they
            // always follow mPlayerEnable.
            if (msg.what == MSG_SHOW_DIALOG) {
                if (btnShowServices != null && availableMessageText != null) {
                    btnShowServices?.visibility = View.GONE
                    availableMessageText?.visibility = View.GONE
                    if (!mPlayerEnable) {
                        btnShowServices?.visibility = View.VISIBLE
                        availableMessageText?.visibility = View.VISIBLE
                    }
                }
                checkPlayerStatus()
            } else if (msg.what == MSG_UNBAN_CHANNEL) {
                Log.d(TAG, "MSG_UNBAN_CHANNEL")
                // This message must carry a Channel in obj; the ban event is posted with its id.
                val channel = msg.obj as Channel
                NotificationManager.getInstance(mContext).getSingleEventBanChannel().postValue(LiveEvent(channel.getId()))
            }
        }
    }
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            if (action == ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER) {
                // A pausable stream is resumed near its old position; otherwise the live channel
                // is restarted from scratch.
                if (controlLimeChannelPlayer.canPause()) {
                    // Resume the played EPG a few seconds before the position where playback stopped
                    val playedEpg = controlLimeChannelPlayer.getPlayedEpg()
                    mEpgProgress = intent.getIntExtra(ReconnectPlayPlayerService.PLAY_POSITION, 0).toLong()
                    // Back off 5000 ms (5 s) only when the saved position is over 5000 ms, so it
                    // never goes negative; e.g. 12000 becomes 7000 and 3000 stays 3000.
                    if (mEpgProgress > 5 * 1000) {
                        mEpgProgress -= 5 * 1000
                    }
                    // The extra is relative to the programme start, so adding the start time gives
                    // an absolute epoch time; e.g. offset 7000 on a programme starting at T
                    // resumes at T + 7000 ms.
                    mEpgProgress += playedEpg.epg.getStartDate().getTime()
                    initFirstEpg(controlLimeChannelPlayer.getPlayedEpg(), true)
                } else {
                    startFirstChannel()
                }
            } else if (action == LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE) {
                // After a channel reload the current channel may be gone; then the user is told
                // and playback stops instead of restarting.
                if (ChannelWorker.getChannelById(context, mChannelId) == null) {
                    mContext.showMessage(EMessageType.MESSAGE_RELOAD_CHANNEL_REMOVE, ReloadChannelRemoveCallback(this@BaseEpgPlayFragment))
                    controlLimeChannelPlayer.stop()
                } else {
                    startFirstChannel()
                }
            } else if (action == LoadChannelsEpgByChannel.ACTION_RELOAD_CHANNEL_EPGS_COMPLETE) {
                Log.d(mTag, "ACTION_RELOAD_CHANNEL_EPGS_COMPLETE")
                val channelId = intent.getLongExtra("channelId", -1)
                val date = intent.extras?.get("date") as Date
                // The header text is parsed back to a date and compared with the one in the
                // intent, so only a reload for the channel and day on screen triggers reloadEpg.
                val currentDate = SimpleDateFormat("dd.MM.yyyy").parse(epgDate.getText() as String?)
                if (channelId == mChannelId && currentDate != null && currentDate == date) {
                    reloadEpg()
                }
            }
        }
    }
    private val epgPlayStateLoaderCallbacks = object : LoaderManager.LoaderCallbacks<EpgPlayState> {
        override fun onCreateLoader(i: Int, args: Bundle?): Loader<EpgPlayState> {
            // Missing arguments fall back to channel id 0 and no selected programme.
            val channelId = args?.getLong(ARGS_CHANNEL_ID) ?: 0L
            mSelectedEpgDomainId = args?.getLong(ARGS_SELECTED_EPG_ID) ?: 0L
            return EpgStateLoader(context, channelId) as Loader<EpgPlayState>
        }

        override fun onLoadFinished(loader: Loader<EpgPlayState>, epgPlayState: EpgPlayState?) {
            // The loader is destroyed once it delivers, so a later restart with new arguments
            // reloads instead of reusing this result.
            mContext.supportLoaderManager.destroyLoader(mChannelLoaderId)
            val channelDomain = epgPlayState?.getChannel()
            mPlayingChannel = channelDomain!!
            // Playback stays disabled unless the channel is available and not banned; with no
            // channel data the previous flag is kept.
            if (epgPlayState != null && channelDomain.channel != null) {
                mPlayerEnable = channelDomain.isAvailable()
                mPlayerEnable = mPlayerEnable && !checkBanChannel(channelDomain)
            }
            controlLimeChannelPlayer.setPlayState(epgPlayState)
            // Starting the channel goes through a handler message so it runs after this callback
            // returns instead of inside it.
            startChannelHandler.sendEmptyMessage(0)
            checkPlayerStatus()
        }

        override fun onLoaderReset(loader: Loader<EpgPlayState>) {}
    }
    private val startChannelHandler = Handler(Handler.Callback { msg -> handleStartChannelMessage(msg) })
    private val channelsLoaderForSwipe: LoaderManager.LoaderCallbacks<List<ChannelDomain>> = object : LoaderManager.LoaderCallbacks<List<ChannelDomain>> {
        private lateinit var swipeDirection: SwipeDirection
        override fun onCreateLoader(i: Int, args: Bundle?): Loader<List<ChannelDomain>> {
            // The swipe direction is required in the arguments; without it this throws.
            swipeDirection = args!!.getSerializable("swipe_direction") as SwipeDirection
            return ChannelsByAccessoryAndLevelSortOrderLoader(context) as Loader<List<ChannelDomain>>
        }

        override fun onLoadFinished(loader: Loader<List<ChannelDomain>>, data: List<ChannelDomain>?) {
            if (isAdded == false || data == null) return
            var channel: ChannelDomain? = null
            var i = 0
            // N is the last valid index, so the loop covers every entry; an empty list skips it
            // and no event is posted.
            val N = data.size - 1
            while (i <= N) {
                val channelId = data[i].channel.id
                if (channelId != null && channelId == mChannelId) {
                    if (swipeDirection === SwipeDirection.LEFT) {
                        // A left swipe moves to the next channel and wraps from the last entry to
                        // the first.
                        channel = if (i < data.size - 1) data[i + 1] else data[0]
                    } else if (swipeDirection === SwipeDirection.RIGHT) {
                        // A right swipe moves to the previous channel and wraps from the first
                        // entry to the last.
                        channel = if (i > 0) data[i - 1] else data[data.size - 1]
                    }
                    // Stop at the first match; if the current channel is not in the list, channel
                    // stays null and nothing is posted.
                    break
                }
                i++
            }
            if (channel != null) {
                BusProvider.getInstanceBus().post(SelectedChannelEvent(channel.channel.id, channel.getDuration(), 0))
            }
        }

        override fun onLoaderReset(loader: Loader<List<ChannelDomain>>) {}
    }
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
                        if (!loaderManager.hasRunningLoaders()) {
                            showLoadingBlock()
                            loaderManager.restartLoader(ID_LOADER_NEXT_DAY, null, this@BaseEpgPlayFragment)
                            // Returning here skips the prevState update below for this event.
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
            firstVisibleItemIndex = getLayoutManager().findFirstVisibleItemPosition()
            // Positions with no item are ignored, so the date header keeps its last value.
            val epgDomain = mAdapter!!.getItem(firstVisibleItemIndex) ?: return
            try {
                val epgDomainObject = epgDomain
                var isContentEquals = false
                // The header is rewritten only when the first visible programme's date differs
                // from it, so setText is not called on every scroll event.
                isContentEquals = epgDomainObject.getDateStr()?.contentEquals(if (epgDate == null) null else epgDate.getText()) ?: false
                if (!isContentEquals) {
                    epgDate.setText(epgDomainObject.getDateStr())
                }
            } catch (e: NullPointerException) {
                Log.e(TAG, "onScrolled: ", e)
            }
        }
    }

    lateinit var mDragView: LinearLayout

    lateinit var mSlidingUpPanelLayout: SlidingUpPanelLayout

    lateinit var btnShowServices: Button

    lateinit var availableMessageText: TextView

    lateinit var channelTitle: TextView

    lateinit var epgDate: TextView

    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout
    protected var mAdapter: EpgAdapter? = null
    private var mSelectedEpgDomainId: Long = 0
    private var mChannelId: Long = 0
    private val TAG = "BaseEpgPlayFragment"
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss, SSS")
    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    /**
     * Random loader ids keep several instances of this fragment from sharing a loader slot.
     */
    protected var mChannelLoaderId = BaseFragment.RANDOM.nextInt()
    private var mChannelDRMLoaderId = BaseFragment.RANDOM.nextInt()
}
