package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.smartplayer.enums.EAppVariant

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener, EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    protected var controlLimeChannelPlayer: ControlLimeChannelPlayer? = null
    protected var isHomeNetwork: Boolean? = null
        private set
    private var mProgramScreenFetcher: IconFetcher? = null

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSectionName: TextView

        init {
            tvSectionName = itemView.findViewById<View>(R.id.tvSectionName) as TextView
        }
    }

    inner class EpgAdapter(context: Context, resource: Int, objects: List<EPGDomain>?, channelId: Long) : BaseRecyclerArrayAdapter<EPGDomain, RecyclerView.ViewHolder>(context, resource, objects) {
        private val TYPE_ITEM = 1
        private val mRequestManager: RequestManager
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
         * Resolves the player's selected online program to its adapter position, which assumes the
         * player is set.
         */
        val onlinePosition: Int
            get() = getEpgPositionById(controlLimeChannelPlayer!!.selectedOnlineEpgId)

        init {
            mRequestManager = Glide.with(mContext as FragmentActivity)
            // The context and the player are read with !!, so the adapter must be created while
            // the fragment is attached and the player is set.
            csl = ContextCompat.getColorStateList(this@BaseEpgPlayFragment.context!!, R.color.epg_item_text_selector)
            pastCsl = ContextCompat.getColorStateList(this@BaseEpgPlayFragment.context!!, R.color.epg_past_item_text_selector)
            faceMedium = Typeface.createFromAsset(mContext.assets, "fonts/Roboto-Medium.ttf")
            faceRegular = Typeface.createFromAsset(mContext.assets, "fonts/Roboto-Regular.ttf")
            epgDescription = mRes.getString(R.string.epg_description)
            epgImageManager = BaseApp.getInstance().epgImageManager

            // With a null or empty list, channel stays uninitialized. Binding an item row after
            // that would throw, because onBindViewHolder reads channel. The player flags are also
            // left unchanged.
            if (objects != null && !objects.isEmpty()) {
                channel = ChannelDomain.load(mContext.contentResolver, channelId)

                val playedEpg = controlLimeChannelPlayer!!.playedEpg

                mIsTstv = channel.isAccessPrevious
                mIsRecordAccess = channel.isAccessRecord
                mIsPauseliveActive = channel.isAccessPause

                // Timeshift and pause-live are available only when the channel grants the access
                // and the played program also qualifies.
                controlLimeChannelPlayer!!.isTstvAvailable = mIsTstv && ContentWorkerEpgUtils.isTstvAvailable(playedEpg, channel)

                controlLimeChannelPlayer!!.isPauseliveAvailable = mIsPauseliveActive && ContentWorkerEpgUtils.isPauseliveAvailable(playedEpg, channel)

                var pauseLiveAvailable = false

                // A pause-live session id is kept only when the played program has status 0 and
                // pause-live is available. In every other case it is reset to 0, so a previous
                // channel's session id never carries over.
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

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            val v: View

            when (viewType) {
                TYPE_ITEM -> {
                    // Tablet mode uses the wider row layout. Any view type other than TYPE_ITEM is
                    // treated as a section header.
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

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is EpgViewHolder) {
                // Item rows must have a non-null item at this position. Header positions are
                // routed to onBindHeaderViewHolder below.
                val epg = getItem(position)!!

                val isRecordable = epg.recordable
                val lookupContext = context!!
                val lookupEpgId = if (epg.epg != null) epg.epg.id else null
                // Items without program data have no recording to look up
                val npvrRecord = if (lookupEpgId != null) NpvrWorker.getByEpgId(lookupContext, lookupEpgId) else null
                // A record status of 2 is treated as scheduled, and past programs with such a
                // record show the record badge and stay clickable.
                val isScheduledRecord = npvrRecord?.npvrRecord?.status != null &&
                        npvrRecord.npvrRecord?.status == 2

                val epgHolder = viewHolder
                epgHolder.epgInVh = epg
                epgHolder.tvTime.text = epg.timeStr
                if (epg.epg != null) {
                    epgHolder.tvName.text = epg.epg.name
                }
                val statusEpg = ContentWorkerEpgUtils.getStatusEpg(epg)

                // This reassigns the adapter-wide flag for every bound row, so after binding it
                // holds the last row's value, not the channel access flag set in init. Code that
                // reads mIsTstv outside onBindViewHolder sees whichever row was bound most
                // recently.
                mIsTstv = isRecordable && ContentWorkerEpgUtils.isTstvAvailable(epg, channel)

                // The status cases mirror each other. Statuses 1 and anything unknown show the
                // notification layout and disable the play click. Status 2 uses the past-item
                // colors and allows playback only with a scheduled record or timeshift.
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
                        epgHolder.ivPlayIndicator.setOnClickListener(null)

                        toggleSetRecordVisibility(epgHolder, epg)
                        toggleEpgNotification(epgHolder, position, epg)
                    }
                    2 -> {
                        updateTextColors(pastCsl, epgHolder.tvTime, epgHolder.tvName, epgHolder.tvDescription)
                        epgHolder.play.visibility = View.VISIBLE
                        epgHolder.addNotificationLayout.visibility = View.GONE
                        epgHolder.ivNotificationIndicator.visibility = View.INVISIBLE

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

                // Only the row at openPos is expanded. A value of -1 means no row is open.
                epgHolder.layoutSelected.isSelected = position == openPos

                if (position == openPos) {
                    epgHolder.contentDescriptionView.visibility = View.VISIBLE
                    // In the open row, contentDescription becomes "2"; a later step overwrites it
                    // with "1" when this row is the played program, so "1" takes precedence over
                    // "2".
                    viewHolder.itemView.contentDescription = "2"

                    if (statusEpg != 1 && mIsTstv) {
                        epgHolder.ivProgrammPlay.setImageResource(R.drawable.ic_player_play_normal)
                    } else {
                        epgHolder.ivProgrammPlay.setImageDrawable(null)
                    }

                    // The screenshot view is resized to the fetcher's image size before loading,
                    // so mProgramScreenFetcher must be set before any row is opened.
                    epgHolder.ivProgrammScreenshot.layoutParams = RelativeLayout.LayoutParams(
                            mProgramScreenFetcher!!.imageWidth,
                            mProgramScreenFetcher!!.imageHeight)
                    epgImageManager.setImageForView(context!!, epg, mProgramScreenFetcher!!, mRequestManager, epgHolder.ivProgrammScreenshot)
                    epgHolder.ivProgrammScreenshot.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_placeholder_program))

                    if (epg.epg != null) {
                        if (epg.epg.description == null) {
                            // Setting an empty description before the request starts means a
                            // rebind while the fetch is pending takes the else branch instead of
                            // starting a second request. If the fetch fails, the description stays
                            // empty and is not requested again.
                            epg.epg.description = ""
                            EpgManager().getEpgDescById(epg.epg.id!!, object : EpgManager.ICallback<String> {
                                override fun onSuccess(result: String) {
                                    epg.epg.description = result
                                    setEpgDescription(viewHolder, result)
                                }

                                override fun onError() {
                                }
                            })
                        } else {
                            val desc = if (epg.epg.description != null) epg.epg.description else ""
                            // Rewrites the full description only when the shown text differs from
                            // the label plus description, so rebinding the open row does not reset
                            // an unchanged view.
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

                if (epg.epg != null && isLive(epg)) {
                    epgHolder.tvDescription.visibility = View.INVISIBLE
                    epgHolder.progressBar.visibility = View.VISIBLE
                    epgHolder.progressBar.progress = controlLimeChannelPlayer!!.selectedOnlineProgress

                    // For the TCA variant, the live badge is hidden when the network is known not
                    // to be home. A null isHomeNetwork still shows it.
                    if (EAppVariant.TCA == BaseBuildConfigConstants.APP_VARIANT) {
                        if (isHomeNetwork == false) {
                            epgHolder.ivNotificationIndicator.visibility = View.GONE
                        } else {
                            epgHolder.ivNotificationIndicator.visibility = View.VISIBLE
                            epgHolder.ivNotificationIndicator.setImageResource(R.drawable.badge_live)
                        }
                    }

                    // For a live row this runs after the status branch and overrides the badge
                    // chosen there. Pause-live takes priority over timeshift.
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

                    // A null program id never matches, so rows without an id are never marked as
                    // playing, even if the played id is also null.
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

    }
}
