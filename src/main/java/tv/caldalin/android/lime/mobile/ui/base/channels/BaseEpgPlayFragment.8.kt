package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnDoubleClickListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(),
        View.OnKeyListener,
        EpgPlayListener,
        OnMoveAndResizeCallback,
        CheckSubscriptionManager.CheckSubscriptionCallback,
        ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    private var mPlayingChannel: ChannelDomain? = null

    private var fromContinueWatching = false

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

        var epgInVh: EPGDomain?= null

        val itemListener: OnDoubleClickListener

        init {
            // The listener is created before the views are looked up, but it keeps a reference to
            // this holder. This holder's fields are assigned in the lines that follow.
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

            // A single listener handles clicks on the row, the play button, the notification and
            // record buttons, and the play indicator. It relies on the listener also implementing
            // View.OnClickListener; otherwise the cast throws.
            itemView.setOnClickListener(itemListener as View.OnClickListener)

            play.setOnClickListener(itemListener as View.OnClickListener)

            addNotificationLayout.setOnClickListener(itemListener as View.OnClickListener)
            addRecordLayout.setOnClickListener(itemListener as View.OnClickListener)

            ivPlayIndicator.setOnClickListener(itemListener as View.OnClickListener)
        }

        fun runEpg(epg: EPGDomain) {
            // Clears the continue-watching flag before the access check, so the start that follows
            // is handled as a normal run and not as a resume.
            fromContinueWatching = false
            AccessToContentManager.getAccessToContentForChannel(this@BaseEpgPlayFragment.mContext, null, epg, RunEpgResult(this, epg, this@BaseEpgPlayFragment))
        }

        fun checkMediaPositionAndStartProgramm(epg: EPGDomain, record: RecordedProgramDomain?) {
            var hasOpp24Collectings = false
            if (record != null) {
                hasOpp24Collectings = true
            } else {
                // Without a recording, a media position is only looked up when the playing channel
                // has timeshift active and a non-empty dvrUrl. The !! operators throw if
                // tstvActive or dvrUrl is null.
                if (mPlayingChannel != null && mPlayingChannel!!.channel != null &&
                        mPlayingChannel!!.channel.tstvActive!! && mPlayingChannel!!.channel.dvrUrl!!.length > 0) {
                    hasOpp24Collectings = true
                }
            }
            // When a stored position may exist, starting playback is handed to the loader
            // callbacks. restartLoader discards any earlier media-position load with the same id,
            // so a newer request replaces an older one.
            if (hasOpp24Collectings) {
                val loaderMediaPosition = LoaderMediaPositionCallbacks(this@BaseEpgPlayFragment, epg, record, this)
                this@BaseEpgPlayFragment.mContext.supportLoaderManager.restartLoader(ID_LOADER_MEDIA_POSITION, null, loaderMediaPosition)
            } else {
                startProgramm(epg)
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvSectionName: TextView? = null

        init {
            tvSectionName = itemView.findViewById<View>(R.id.tvSectionName) as TextView
        }
    }

    inner class EpgAdapter : BaseRecyclerArrayAdapter<EPGDomain, RecyclerView.ViewHolder>() {

        private var TYPE_HEADER = 1
        private val TYPE_ITEM = 0

        override fun getItemViewType(position: Int): Int {
            return if (isPositionHeader(position)) TYPE_HEADER else TYPE_ITEM
        }

        /**
         * A null entry in the list marks a section header. The header's label is taken from the
         * item after it.
         */
        fun isPositionHeader(position: Int): Boolean {
            return getItem(position) == null
        }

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

        private fun isLive(epg: EPGDomain): Boolean {
            val currentTimeMillis = System.currentTimeMillis()
            val startTime = epg.epg.startDate.time
            val stopTime = epg.epg.endDate.time
            // Both ends are inclusive, so a program counts as live at the exact millisecond it
            // starts and at the one it ends.
            return startTime <= currentTimeMillis && currentTimeMillis <= stopTime
        }

        fun addItemsInBeginning(beginnerList: List<EPGDomain>) {
            if (!beginnerList.isEmpty()) {
                // Prepending or appending shifts or adds rows, so any stored open index would
                // point at the wrong row. It is reset to -1, which matches no position, so no row
                // is drawn as open.
                openPos = -1
                val firstAddIndex = beginnerList.size
                addAllInBeginning(beginnerList)
                // After prepending N rows, scrolls to index N-1, the last of the new rows, which
                // sits just above the rows already shown. For example, adding 5 rows scrolls to
                // position 4.
                layoutManager.scrollToPositionWithOffset(firstAddIndex - 1, 0)
            }
        }

        fun addItemsInEnd(endList: List<EPGDomain>) {
            if (!endList.isEmpty()) {
                openPos = -1
                addAll(endList)
            }
        }

        private var openPos: Int = 0

        fun getEpgPositionById(epgOnlineId: Long): Int {
            // Walks every row and returns the index of the first whose epg id equals epgOnlineId;
            // null rows, which are section headers, are skipped by the null check. Returns 0 both
            // for an empty list and for an id that is not found, so callers cannot tell a miss
            // from a match at the first row.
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

        fun setOpenItem(pos: Int) {
            openPos = pos
            // Rebinds every row, because both the old open row and the new one must be redrawn.
            notifyDataSetChanged()
        }

        private lateinit var epgImageManager: EpgImageManager

        fun setEpgDescription(holder: EpgViewHolder, description: String) {
            val blackBold = StyleSpan(Typeface.BOLD)
            val appMode = BaseApp.getInstance().appMode
            if (appMode === EAppMode.PHONE_MODE) {
                // In phone mode the text flows around the image container through EpgImageManager.
                // In other modes it is set directly as a single spanned string.
                epgImageManager.tryFlowText(
                        epgDescription + " " + description,
                        holder.imageContainer,
                        holder.descriptionFullView,
                        holder.addRecordLayout,
                        blackBold)
            } else {
                val spannableString = SpannableString(epgDescription + " " + description)
                // Only the leading epgDescription prefix is bolded. The span runs from 0 to the
                // prefix length, so the space and the body text stay regular. epgDescription is
                // lateinit and throws if it is read before it is assigned.
                spannableString.setSpan(blackBold, 0, epgDescription.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.descriptionFullView.text = spannableString
            }

        }

        private lateinit var epgDescription: String

        private fun toggleEpgNotification(holder: EpgViewHolder, position: Int, epg: EPGDomain?) {
            if (epg!!.notification == null) {
                holder.ivNotification.isSelected = false
                holder.ivNotificationIndicator.visibility = View.INVISIBLE
            } else {
                holder.ivNotification.isSelected = true
                // The indicator is selected only for the row that is currently open, so it changes
                // whenever openPos changes.
                holder.ivNotificationIndicator.isSelected = position == openPos
                holder.ivNotificationIndicator.visibility = View.VISIBLE
            }
        }

        private fun toggleSetRecordVisibility(holder: EpgViewHolder, epg: EPGDomain?) {
            // The record button is shown only when the program can be recorded by nPVR. channelId
            // and recordable are asserted non-null with !!, so a null value throws here.
            if (ChannelWorker.canBeRecordedByNpvr(this@BaseEpgPlayFragment.context, epg!!.epg.channelId!!, epg.epg.startDate.time, epg.epg.endDate.time, epg.epg.recordable!!)) {
                holder.addRecordLayout.visibility = View.VISIBLE
                if (epg.recordedProgram != null) {
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_selected_new)
                    holder.ivRecordIndicator.visibility = View.VISIBLE
                } else {
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new)
                    // The image is cleared as well as hidden, so that a recycled holder does not
                    // keep an indicator from a previous row.
                    holder.ivRecordIndicator.setImageDrawable(null)
                    holder.ivRecordIndicator.visibility = View.GONE
                }
            } else {
                holder.ivRecordIndicator.setImageDrawable(null)
                holder.ivRecordIndicator.visibility = View.GONE
                holder.addRecordLayout.visibility = View.GONE
            }
        }

        fun updateTextColors(csl: ColorStateList?, vararg tvS: TextView) {
            for (tv in tvS) {
                tv.setTextColor(csl)
            }
        }
    }
}
