package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.loader.content.Loader
import java.text.SimpleDateFormat
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.async.EpgsLoader
import tv.caldalin.android.lime.mobile.loaders.async.base.EmptyLoader
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ConfigManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.player.Player

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener, EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    private var mPlayerEnable: Boolean = false

    private var mSelectedEpgDomain: EPGDomain? = null

    private var mChannelId: Long = 0

    @JvmField
    protected var controlLimeChannelPlayer: ControlLimeChannelPlayer? = null

    private val TAG = BaseEpgPlayFragment::class.java.simpleName

    private val dateFormat = SimpleDateFormat(TimeMetricsLog.TIME_FORMAT)

    private var mEpgProgress = Int.MIN_VALUE.toLong()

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
            // 0.04 is the panel slide threshold. mEpgSwitcherOn makes hidePlayer run once per
            // crossing instead of on every slide step, while showPlayer runs on every offset at or
            // below the threshold.
            if (slideOffset > 0.04f && !mEpgSwitcherOn) {
                mEpgSwitcherOn = true
                LimeChannelPlayer.getInstance(mContext as FragmentActivity?).hidePlayer()
            } else if (slideOffset <= 0.04f) {
                LimeChannelPlayer.getInstance(mContext as FragmentActivity?).showPlayer()
                mEpgSwitcherOn = false
            }
        }
    }

    private var mEpgSwitcherOn = false

    override fun onCreateLoader(idLoader: Int, args: Bundle?): Loader<List<EPGDomain>> {
        var date: DateTime? = null
        var isCatchUp = false
        if (idLoader == ID_LOADER_NEXT_DAY) {
            date = getDateInPeriod(NEXT_DAY)
        } else if (idLoader == ID_LOADER_PREV_DAY) {
            date = getDateInPeriod(PREV_DAY)
            // Only the previous-day load can be a catch-up request, and only when
            // isLastEnableDay() allows it.
            isCatchUp = isLastEnableDay()
        } else {
            date = getDateInPeriod(CURRENT)
        }
        // A null date produces an EmptyLoader instead of a query, and the loading indicator is
        // hidden because no data will arrive.
        if (null != date) {
            showLoadingBlock()
            // The player's selected channel takes priority. mChannelId is used only when the
            // player reports 0 or less.
            val mChannelIdGetter = getControlLimeChannelPlayer().selectedChannelId
            val channelIdGet = if (mChannelIdGetter > 0L) mChannelIdGetter else mChannelId
            return EpgsLoader(mContext, channelIdGet, date.toDate(), isCatchUp)
        } else {
            hideLoadingBlock()
            return EmptyLoader(mContext)
        }

    }

    private var callback: Player.Callback? = null
    override fun initViews(idLoader: Int, data: List<EPGDomain>?) {
        var dataNotNull: MutableList<EPGDomain> = data?.filterNotNull()?.toMutableList() ?: ArrayList()

        // The callback is built once per channel. onSelectChannel clears it, so the next load
        // registers a new one with the player.
        if (null == callback) {
            callback = Player.Callback { type, value ->
                if (mPlayingChannel != null && !mPlayingChannel!!.isAvailable) {
                    // Если канал стал недоступным - показываем ошибку
                    getControlLimeChannelPlayer().stop()
                    getControlLimeChannelPlayer().setPlayerError(getString(R.string.channel_not_subscribed))
                    return@Callback
                }
                Log.d(TAG, "Время появления изображения: " + dateFormat.format(System.currentTimeMillis()) + " ms")
                if (BaseApp.getInstance().timeMetricsManager.finishEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, TAG,
                                "Время запуска канала: ",
                                type,
                                value)) {
                    val controlLimeChannelPlayer = getControlLimeChannelPlayer()
                    controlLimeChannelPlayer?.startAddOttSpy()

                }
            }
            getControlLimeChannelPlayer()?.isShowLoadingBlock(callback)
        }
        if (isAdded) {
            hideLoadingBlock()
            mDragView.isClickable = true
            mDragView.isEnabled = true

            if (dataNotNull.isNotEmpty()) {
                if (null != mAdapter) {
                    // Paging results are merged into the existing adapter instead of replacing it.
                    // This returns early so scroll position, decorations and listeners set on the
                    // first load stay as they are.
                    if (idLoader == ID_LOADER_PREV_DAY) {
                        layoutManager.findViewByPosition(0)
                        mAdapter?.addItemsInBeginning(dataNotNull.toList())
                        return

                    } else if (idLoader == ID_LOADER_NEXT_DAY) {
                        val scrollToPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        mAdapter?.addItemsInEnd(dataNotNull.toList())
                        // Moves five rows past the first fully visible item, so appended next-day
                        // programs scroll into view. The adapter clamps nothing here; the scroll
                        // target is handed over as computed.
                        recyclerView.smoothScrollToPosition(scrollToPosition + 5)
                        return
                    }
                }


                mAdapter = EpgAdapter(mContext, R.layout.list_item_epg, dataNotNull.toList(), mChannelId).also {
                    getControlLimeChannelPlayer().setAdapter(it)
                }

                mDividerDecoration = DividerItemDecoration(mContext, 1)

                recyclerView.invalidateItemDecorations();
                mDividerDecoration?.let {
                    recyclerView.addItemDecoration(it)
                }

                recyclerView.adapter = mAdapter


                var position = when {
                    // A selected program that lies in the future wins over the one the player is
                    // showing, so the list opens on the item the user picked.
                    mSelectedEpgDomain?.inFuture() == true -> mAdapter?.getEpgPositionById(mSelectedEpgDomain!!.id)
                                ?: 0
                    else -> {
                        mAdapter?.getEpgPositionById(getControlLimeChannelPlayer()!!.playedEpgId)
                                ?: 0
                    }
                }

                // Position 0 doubles as "not found", since getEpgPositionById falls back to 0 when
                // the adapter is null. A real match at index 0 is also sent through the fallback
                // search below.
                if (position == 0) {
                    val itemCount = mAdapter?.itemCount ?: 0
                    // Index itemCount - 1 assumes the adapter holds exactly dataNotNull; with the
                    // list non-empty here, itemCount is at least 1, so this reads the last
                    // program. A status of 2 on it makes the list open at its end.
                    if (ContentWorkerEpgUtils.getStatusEpg(dataNotNull[itemCount - 1]) == 2) {
                        position = itemCount - 1
                    } else {

                        // Picks the first program whose status is 1. If none matches, position
                        // stays 0 and the list opens at its top.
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

                layoutManager.scrollToPositionWithOffset(
                        position,
                        200)
                // The future item is opened only when position is above 0, so a future program
                // found at index 0, or one not found, is scrolled to without being opened.
                if ((mSelectedEpgDomain != null && mSelectedEpgDomain!!.inFuture()) && position > 0) {
                    mAdapter!!.setOpenItem(position)
                }

                // Removing first keeps a single scroll listener registered even though this block
                // runs on every fresh load.
                recyclerView.removeOnScrollListener(scrollListener)
                recyclerView.addOnScrollListener(scrollListener)
            } else if (mCustomRandomIdLoader == idLoader) {
                recyclerView.adapter = null
                showMsgBlock()
            }

            updateToolbar()
        }

        initSlidingPanel()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return getControlLimeChannelPlayer()!!.onKeyController(v, keyCode, event)
    }

    override fun showLoadingBlock() {
        super.showLoadingBlock()
        mSwipeRefreshLayout?.isRefreshing = true
        blockedMessage?.visibility = View.GONE
    }

    override fun hideLoadingBlock() {
        super.hideLoadingBlock()
        mSwipeRefreshLayout?.isRefreshing = false
    }

    override fun updateToolbarTitle(strTitle: String) {
        mResStringTitle = strTitle
        super.updateToolbarTitle()
    }

    protected open fun onSelectedChannelEvent(event: SelectedChannelEvent) {
        // When pin-on-swipe is off, the switch happens with no access check. When it is on, only
        // events already marked as granted skip the check.
        if (!ConfigManager.inst.pinOnSwipeEnabled()) {
            onSelectChannel(event)
            return
        }

        if (event.isAccessGranted) {
            onSelectChannel(event)
            return
        }

        val chD = ChannelWorker.getChannelById(mContext, event.channelId)
        // A granted state still goes through onAccessDeniedForChannel, so the pin dialog decides.
        // The channel switches only from onSuccess.
        AccessToContentManager.getAccessToContentForChannel(mContext, chD, null, object : AccessToContentManager.IAccessChannelResult {
            override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                AccessToContentManager.onAccessDeniedForChannel(mContext,
                        accessState,
                        object : APinListener() {
                            override fun onSuccess(requestCode: Int) {
                                onSelectChannel(event)
                            }

                            override fun onFail(requestCode: Int, errorType: Int) {
                                // do nothing
                            }
                        })
            }

            override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel?) {
                if (AccessToContentManager.isNullAccessType(accessState)) {
                    return
                }
                // On the MEDIANET variant, a channel blocked by date shows the not-subscribed flow
                // with no pin prompt, so the switch does not happen there.
                if (accessState == AccessToContentManager.AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE
                        && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                    AccessToContentManager.onChannelNotSubscribed(mContext, chD)
                } else {
                    AccessToContentManager.onAccessDeniedForChannel(mContext,
                            accessState,
                            object : APinListener() {
                                override fun onSuccess(requestCode: Int) {
                                    onSelectChannel(event)
                                }

                                override fun onFail(requestCode: Int, errorType: Int) {
                                    // do nothing
                                }
                            })
                }
            }
        })
    }

    protected fun onSelectChannel(event: SelectedChannelEvent) {
        getControlLimeChannelPlayer()!!.onChangeChannel()
        mSlidingUpPanelLayout!!.collapsePanel()

        // The switch controller is notified and the panel collapses even when the same channel is
        // picked again. Only the reload below is skipped.
        if (mChannelId == event.channelId) {
            return
        } else {

            if (getControlLimeChannelPlayer()!!.getChannelPlayerInstance(activity).isPlaying()) {
                getControlLimeChannelPlayer()!!.pause()
            }
        }

        // Action 2 turns the player off for this channel, so showPlayer later returns at once.
        // Other values keep the previous setting.
        when (event.actionPlayer) {
            0, 1 -> {
                mPlayerEnable = true
            }
            2 -> {
                mPlayerEnable = false
                Log.i(TAG, "onSelectedChannelEvent $mPlayerEnable")
            }
        }
        getControlLimeChannelPlayer()!!.setPlayState(null)
        callback = null
        mChannelId = event.channelId
        val bundle = Bundle()
        bundle.putLong(ARGS_CHANNEL_ID, event.channelId)
        // A selected EPG id of 0 means no program is preselected for the new channel.
        bundle.putLong(ARGS_SELECTED_EPG_ID, 0L)
        // Resets the progress to its sentinel so progress saved for the old channel is not carried
        // over.
        mEpgProgress = Int.MIN_VALUE.toLong()
        mContext.supportLoaderManager.restartLoader(mChannelLoaderId, bundle, epgPlayStateLoaderCallbacks)
    }

    protected fun showMsgBlock() {
        blockedMessage!!.visibility = View.VISIBLE
    }

    private fun updateToolbar() {
        var title: String = getControlLimeChannelPlayer()?.playedEpgName!!
        updateToolbarTitle(title)
        // Stops asking for earlier days once mPositionPrev reaches minus the channel's duration,
        // for example -7 when duration is 7. A missing channel gives 0, which allows no backward
        // paging.
        if (mPositionPrev <= -(getControlLimeChannelPlayer()?.playedChannel?.duration ?: 0)) {
            return
        }
        // Reaching the top row of the list triggers a load of the previous day.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            mContext.supportLoaderManager.restartLoader(ID_LOADER_PREV_DAY, null, this)
        }
    }

    private fun initScreenParams() {
        val resources = resources
        var dimesionResizeForEpg = resources.getDimensionPixelSize(R.dimen.epg_programm_screen_width)

        val heightCoefficientValue = TypedValue()
        resources.getValue(R.dimen.main_content_height_coefficient, heightCoefficientValue, true)

        // The height is derived from the width, e.g. 300 px divided by a coefficient of 1.5 gives
        // 200. The larger of the two sides is used for both fetch dimensions, so thumbnails are
        // square.
        val dimesionResizeForEpgHeight = (dimesionResizeForEpg / heightCoefficientValue.float).toInt()
        if (dimesionResizeForEpg <= dimesionResizeForEpgHeight) {
            dimesionResizeForEpg = dimesionResizeForEpgHeight
        }
        mProgramScreenFetcher = IconFetcher.buildItemResize(mContext as FragmentActivity?, dimesionResizeForEpg,
                dimesionResizeForEpg)
    }

    /**
     * Each call for the next or previous day shifts the paging cursor before reading it, so
     * repeated loads walk further from the start day. CURRENT reads mPositionStart and leaves the
     * cursors alone. Any other typeDay returns null.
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

}
