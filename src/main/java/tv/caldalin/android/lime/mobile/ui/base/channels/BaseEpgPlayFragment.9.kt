package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.smartplayer.player.Player

@Suppress("LocalVariableName")
abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener,
        EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback,
        ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    companion object {

        private val ARGS_CHANNEL_ID = ""
        private val ARGS_SELECTED_EPG_ID = ""
        private val ARGS_SELECTED_EPG_PROGRESS = ""
        private val ARGS_SELECTED_EPG_MEDIAPOSITION = ""
        private val ARGS_FROM_CONTINUE_WATCHING = ""
        private val ARGS_SELECTED_RECORD_URL = ""
        private val ARGS_SELECTED_EPG_NPVR = ""
        private val ARGS_CATEGORY_ID = ""
        private val ARGS_CHANNEL_POSITION = ""

        val PREV_DAY = 0
        val CURRENT = 0
        val NEXT_DAY = 0

        /**
         * Only the channel, category and position are set here, so no EPG id, progress or NPVR
         * flag is stored.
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

        /**
         * epgProgress is stored as a Long under the selected-EPG progress key.
         */
        fun initArgs(channelId: Long, epgId: Long, categoryId: Long, channelPosition: Int, epgProgress: Long) = Bundle().apply {
            putLong(ARGS_CHANNEL_ID, channelId)
            putLong(ARGS_SELECTED_EPG_ID, epgId)
            putLong(ARGS_CATEGORY_ID, categoryId)
            putInt(ARGS_CHANNEL_POSITION, channelPosition)
            putLong(ARGS_SELECTED_EPG_PROGRESS, epgProgress)
        }

        /**
         * Record variant: always sets the NPVR flag to true and stores the record URL, which may
         * be null.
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
         * Same as the record variant, and also stores the media position to resume from and
         * whether playback was opened from continue watching.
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

        val ID_LOADER_NEXT_DAY = 0
        val ID_LOADER_PREV_DAY = 0
        val ID_LOADER_SWIPE_CHANNELS = 0
        val ID_LOADER_MEDIA_POSITION = 0

        private var banPlaying: Boolean = false
        val DAYS_TO_LOAD_BACK = 0
    }

    private var callback: Player.Callback? = null

    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer

    private lateinit var mPlayingChannel: ChannelDomain

    private var mSelectedRecordProgramUrl: String? = null
    protected var mAdapter: EpgAdapter? = null

    private var channelPosition: Int = 0

    private var categoryId: Long = 0

    internal var mEpgProgressRelative: Int = 0

    private var fromContinueWatching = false

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSectionName: TextView = itemView.findViewById<View>(R.id.tvSectionName) as TextView
    }

    inner class EpgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun startProgramm(epg: EPGDomain?) {
            // checkPlayerStatus runs before banPlaying is read, so the ban check sees the state it
            // leaves behind.
            checkPlayerStatus()
            // banPlaying lives in the companion object, so it is shared by every instance of this
            // fragment, not kept per screen.
            if (banPlaying) return
            if (checkBanChannel(mPlayingChannel)) return

            controlLimeChannelPlayer.setEpgTypeBySeekPosition(epg, mEpgProgressRelative)
            // Read epgType only after setEpgTypeBySeekPosition, because that call sets it from the
            // seek position; a value of 1 is passed on as start-over.
            val isStartOver = controlLimeChannelPlayer.epgType == 1
            // The DRM token is refreshed before onChangeEpg, so the switch to the new program uses
            // the updated token.
            updateDrmToken(epg)
            if (controlLimeChannelPlayer.onChangeEpg(epg, mEpgSwitcherOn, true, isStartOver, mEpgProgressRelative)) {
                // The toolbar title and list only update when onChangeEpg reports that the program
                // changed.
                epg!!.epg?.let { updateToolbarTitle(it.name) }
                mAdapter!!.notifyDataSetChanged()
            }

            // The panel collapses whether or not the program changed, but not when playback is
            // banned, since those paths return early.
            mSlidingUpPanelLayout!!.collapsePanel()
        }


        /**
         * Looks up the record stored locally first and only loads it by EPG id when none is found.
         * The callback may therefore run at once or later.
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
         * Plays the recording only when the record status is 2 and the EPG status is 2. Any other
         * case, including a null record, sets epgType back to 0.
         */
        fun setRecord(epg: EPGDomain, npvrRecord: RecordedProgramDomain?) {
            val isCatchUpAvailable = npvrRecord?.npvrRecord != null &&
                    npvrRecord.npvrRecord.status == 2
            if (isCatchUpAvailable && ContentWorkerEpgUtils.getStatusEpg(epg) == 2) {

                // incMin and decMin fall back to 0 when the record holds no value.
                controlLimeChannelPlayer.setPlayRecordParams(npvrRecord?.npvrRecord?.incMin
                        ?: 0, npvrRecord?.npvrRecord?.decMin ?: 0)
                controlLimeChannelPlayer.setPlayRecord(npvrRecord!!.npvrRecord.dvrProgramUrl)
            } else {
                controlLimeChannelPlayer.epgType = 0
            }
        }

    }
}
