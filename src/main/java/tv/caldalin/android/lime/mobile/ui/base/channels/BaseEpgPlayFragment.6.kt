package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.event.ReloadAudioTrackEvent
import tv.caldalin.android.lime.mobile.event.ReloadSubtitlesEvent
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.async.ReminderLoader
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.services.NotificationService
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.ToastUtils
import tv.caldalin.android.sdk.sdp.objects.Profile

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>?>(), View.OnKeyListener, EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {
    var channelTitle: TextView? = null
    private var mAdapter:EpgAdapter? = null
    private var mSelectedEpgDomain: EPGDomain? = null
    private var mChannelLoaderId = 0
    private var mChannelDRMLoaderId = 0

    /**
     * Day offsets are counted from the selected program's start date when one is selected, else
     * from today, and land on that day's start; for example position -1 with a program starting at
     * 10:30 on a given day gives midnight of the previous day.
     */
    private fun getDate(position: Int): DateTime {
        return if (mSelectedEpgDomain != null) {
            DateTime(mSelectedEpgDomain!!.epg.startDate.time).plusDays(position).withTimeAtStartOfDay()
        } else {
            DateTime.now().plusDays(position).withTimeAtStartOfDay()
        }
    }

    /**
     * Every loader this fragment can start is destroyed, including the per-channel ones whose ids
     * are held in fields, so none delivers results afterwards.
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
     * A null name leaves the title unchanged; otherwise the title reads as the EPG title, ". ",
     * then the channel name, and channelTitle must already be set.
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
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return true
    }

    override fun subscriptionEnd() {}
    /**
     * An existing record leads to the cancel dialog straight away; a new record first needs
     * channel access, and denial only shows a message.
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

    private fun showCreateRecordDialog(npvrManager: NpvrManager, epg: EPGDomain) {
        var dialog: ADialog
        // A non-empty series number is what offers recording the whole series; without one the
        // plain OK/Cancel dialog records just this program.
        if (!TextUtils.isEmpty(epg.epg.seriesNumber)) {
            val msg: String = "\n" + getString(R.string.dialog_title_rec_series) + "\n"
            val items: Array<String> = listOf(getString(R.string.dialog_btn_rec_all_series),
              getString(R.string.dialog_btn_rec_only_program),
              getString(R.string.btn_cancel)).toTypedArray()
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

    private fun showCancelRecordDialog(npvrManager: NpvrManager, epg: EPGDomain) {
        var dialog: ADialog
        // The series branch is chosen only when the program has a series number and its existing
        // record was made as a series; otherwise only this one program is offered for removal.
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
                // The stored status integer is used as an ordinal into NPVRStatus, so the enum's
                // declaration order must match the numbers the record reports; a value outside
                // that range throws.
                nPVRStatus = RecordedProgramDomain.NPVRStatus.values()[rec.getNpvrRecord().getStatus()]
            }
            // Only a record still in ACTIVE status gets the "remove active" wording; an empty or
            // finished record gets the "remove recorded" text.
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

    private fun createRecord(npvrManager: NpvrManager, epg: EPGDomain) {
        // Each record action needs the program id and throws if it is null.
        npvrManager.createRecord(epg.epg.id!!, CreateRecordCallback(epg, this))
    }

    private fun removeRecord(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.removeRecord(epg.epg.id!!, RemoveRecordCallback(epg, this))
    }

    private fun createRecordSeries(npvrManager: NpvrManager, epg: EPGDomain) {
        // Series actions pass the series number alongside the program id.
        npvrManager.createRecordSeries(epg.epg.id!!, epg.epg.seriesNumber, CreateRecordSeriesCallback(epg, this))
    }

    private fun cancelRecordSeries(npvrManager: NpvrManager, epg: EPGDomain) {
        npvrManager.cancelRecordSeries(epg.epg.id!!, epg.epg.seriesNumber, CancelRecordSeriesCallback(epg, this))
    }

    fun setOrRemoveNotification(epg: EPGDomain, set: Boolean) {
        if (epg.epg != null) {
            // Reminders are refused for a program that has already ended or is currently airing,
            // and the method returns before touching the adapter; with a null epg both checks are
            // skipped.
            if (epg.epg.endDate.time < System.currentTimeMillis()) {
                ToastUtils.show(mContext, R.string.channel_notification_finished_program)
                return
            } else if (epg.epg.startDate.time < System.currentTimeMillis() && epg.epg.endDate.time > System.currentTimeMillis()) {
                ToastUtils.show(mContext, R.string.channel_notification_started_program)
                return
            }
        }
        if (set) {
            val notification: NotificationDomain = NotificationDomain(epg, mContext.getContentResolver())
            // The notification is attached to the epg and the reminder is started only if saving
            // succeeds; on failure nothing changes except the list refresh below.
            if (notification.save(mContext.getContentResolver())) {
                epg.notification = notification

                val curProfile: Profile? = DataCache.getInst().getCurProfile()
                // The server-side reminder needs a profile id, so with no current profile only the
                // local notification service is started.
                if (curProfile != null) ReminderLoader(true, curProfile.id, epg.id, mContext).execute()
                NotificationService.Companion.start(notification.id, 0)
            }
        } else if (epg.notification != null) {
            val curProfile: Profile? = DataCache.getInst().getCurProfile()
            if (curProfile != null) ReminderLoader(false, curProfile.id, epg.id, mContext).execute()
            NotificationService.Companion.start(epg.notification.id, 2)

            // Cleared after the service call because that call still reads the notification's id.
            epg.notification = null
        }
        // Refreshes in every path that reaches here, so the row's reminder state redraws; the
        // adapter must already exist or this throws.
        mAdapter!!.notifyDataSetChanged()
    }

    private val isLastEnableDay: Boolean
        get() = false

    inner class EpgAdapter : BaseRecyclerArrayAdapter<EPGDomain?, RecyclerView.ViewHolder>() {
        private val TYPE_ITEM = 0
        private var TYPE_HEADER = 0
        private val mRequestManager: RequestManager? = null
        private var openPos = 0
        private val csl: ColorStateList? = null
        private val pastCsl: ColorStateList? = null
        private val faceMedium: Typeface? = null
        private val faceRegular: Typeface? = null
        private val epgDescription: String? = null
        private val epgImageManager: EpgImageManager? = null
        private var channel: ChannelDomain? = null
        private var mIsTstv = false
        private var mIsRecordAccess = false
        private var mIsPauseliveActive = false
    }
}
