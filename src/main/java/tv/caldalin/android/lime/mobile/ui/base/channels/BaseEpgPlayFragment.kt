package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.BroadcastReceiver
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.Unbinder
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.text.SimpleDateFormat
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeListener
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration
import tv.caldalin.android.smartplayer.player.Player

/**
 * Screen that plays a channel and lists its programme guide, loaded as a list of EPGDomain through
 * the base loader fragment.
 */
abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(),
    View.OnKeyListener,
    EpgPlayListener,
    OnMoveAndResizeCallback,
    CheckSubscriptionManager.CheckSubscriptionCallback,
    ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    // Views ------------------------------------------------------------------------------------
    lateinit var availableMessageText: TextView

    /**
     * The lateinit views throw UninitializedPropertyAccessException if they are read before they
     * are assigned.
     */
    lateinit var mSwipeRefreshLayout: SwipyRefreshLayout

    lateinit var mSlidingUpPanelLayout: SlidingUpPanelLayout

    lateinit var mDragView: LinearLayout

    lateinit var epgDate: TextView

    lateinit var channelTitle: TextView

    lateinit var btnShowServices: Button

    lateinit var blockedMessage: View

    private lateinit var logoContainer: ConstraintLayout
    // ------------------------------------------------------------------------------------------
    private var mIsRecord: Boolean = false
    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    private lateinit var mProgramScreenFetcher: IconFetcher
    /**
     * Null until the adapter is created, so code that can run earlier has to handle the missing
     * adapter.
     */
    private var mAdapter: EpgAdapter? = null
    private var mEpgSwitcherOn: Boolean = false
    private var mRecordIncMin: Int = 0
    internal var mRecordDecMin: Int = 0
    private var mSelectedRecordProgramUrl: String? = null
    private var categoryId: Long = 0
    private var mSelectedEpgDomain: EPGDomain? = null
    /**
     * Zero is the default before any programme is selected.
     */
    private var mSelectedEpgDomainId: Long = 0
    private var mChannelLoaderId: Int = 0
    private var mChannelDRMLoaderId: Int = 0
    internal var mEpgProgressRelative: Int = 0
    /**
     * Null while no channel is playing.
     */
    private var mPlayingChannel: ChannelDomain? = null
    private lateinit var mFavDom: FavoritesDomain
    private var mEpgProgress: Long = 0
    private var channelPosition: Int = 0
    private var mPositionPrev: Int = 0
    private var mPositionNext: Int = 0
    private var mPositionStart: Int = 0
    private var panelHeight: Int = 0
    private var isNpvrEpg: Boolean = false
    private lateinit var mDividerDecoration: DividerItemDecoration
    private lateinit var mHeaderDecorator: StickyRecyclerHeadersDecoration
    private var mChannelId: Long = 0
    private lateinit var unbinder: Unbinder
    private lateinit var onMoveAndResizeListener: OnMoveAndResizeListener
    private var mPlayerEnable: Boolean = false
    private var mDisablePlayerOnExternalDisplay: Boolean = false
    /**
     * Null means the network state is not yet known, which is kept separate from true and false.
     */
    private var isHomeNetwork: Boolean? = null
    private var fromContinueWatching: Boolean = false
    private var argMediaPosition: Long = 0
    private lateinit var externalDisplayManager: ExternalDisplayManager
    private var isDestroy: Boolean = false
    private var callback: Player.Callback? = null
    internal val TAG: String
    private val dateFormat: SimpleDateFormat
    private val checkSubscriptionManager: CheckSubscriptionManager
    private val handler: Handler
    private val receiver: BroadcastReceiver
    private val epgPlayStateLoaderCallbacks: LoaderManager.LoaderCallbacks<*>
    private val startChannelHandler: Handler
    private val channelsLoaderForSwipe: LoaderManager.LoaderCallbacks<List<ChannelDomain>>
    private val scrollListener: RecyclerView.OnScrollListener

    companion object {

        /**
         * Kept in the companion, so one flag is shared by every instance of this fragment in the
         * process and lives past any single instance.
         */
        private var banPlaying: Boolean = false

        // Loader ID's

        private val CURRENT = 0

        /**
         * Added to the current day to get the first day whose programme guide is loaded, so -3
         * reaches three days back.
         */
        private val DAYS_TO_LOAD_BACK = -3

        private val PREV_DAY = -1
        private val NEXT_DAY = 1

        /**
         * Loader IDs share one LoaderManager, so each one is offset from a separate base to keep
         * it from colliding with the others.
         */
        private val ID_LOADER_NEXT_DAY = 6325316 + CURRENT
        private val ID_LOADER_PREV_DAY = 9434316 + CURRENT
        /**
         * Drawn at random when the companion is first initialised, so this ID differs between
         * process runs but stays fixed for the process lifetime.
         */
        private val ID_LOADER_MEDIA_POSITION = BaseFragment.RANDOM.nextInt()
        private val ID_LOADER_SWIPE_CHANNELS = 7777888 + CURRENT
        // Messages'

        private val MSG_SHOW_DIALOG = 201
        /**
         * What codes must stay distinct from is the other "what" values that the same Handler
         * receives.
         */
        private val MSG_UNBAN_CHANNEL = 202

        // Arguments

        private val ARGS_CHANNEL_ID = "args_channel_id"
        /**
         * Argument keys are written into and read back from the fragment's argument Bundle, so
         * changing a string breaks reading arguments that were already stored.
         */
        private val ARGS_SELECTED_EPG_ID = "args_selected_epg"
        private val ARGS_SELECTED_EPG_PROGRESS = "args_selected_epg_progress"
        private val ARGS_SELECTED_EPG_MEDIAPOSITION = "args_selected_epg_mediaposition"
        private val ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"
        private val ARGS_SELECTED_RECORD_URL = "args_selected_record"
        private val ARGS_CATEGORY_ID = "category_id"
        private val ARGS_CHANNEL_POSITION = "args_channel_position"
        private val ARGS_SELECTED_EPG_NPVR = "args_selected_epg_npvr"
    }


}
