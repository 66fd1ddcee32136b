/*
 * Callback for creating a recording. A success updates the EPGDomain shared with the fragment's
 * list. While the fragment is still attached, the user sees a device warning on success or a toast
 * on failure.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.text.TextUtils

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.utils.ToastUtils
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus
import tv.caldalin.android.sdk.sdp.objects.UnsupportedDeviceTypes

/** A series record is created and answered the same way as a single one. */
typealias CreateRecordSeriesCallback = CreateRecordCallback

class CreateRecordCallback(
    private val epg: EPGDomain,
    private val fragment: BaseEpgPlayFragment
) : NpvrManager.ICallbackWithQuotaStatus<RecordedProgramDomain> {

    /**
     * Marks the programme as recorded and redraws the list; when the quota status names device
     * types that can't play recordings, the user is warned about them.
     */
    override fun onSuccess(record: RecordedProgramDomain, quotaStatus: Any?) {
        epg.recordedProgram = record
        fragment.mAdapter?.notifyDataSetChanged()
        // Any other type, or null, makes status null and skips the warning.
        val status = quotaStatus as? QuotaStatus
        // Needs a non-empty list and an attached fragment, because mContext is used to show the
        // message.
        if (status?.unsupportedDeviceTypes != null && status.unsupportedDeviceTypes.isNotEmpty() && fragment.isAdded) {
            // The mapped device type names are joined with ", ", so two types appear as "A, B".
            fragment.mContext.showMessage(EMessageType.MESSAGE_WARN_RECORD_UNSUPPORTED_DEVICES, TextUtils.join(", ",
                    UnsupportedDeviceTypes.getMappedUnsupportedDeviceTypes(status.unsupportedDeviceTypes)))
        }
    }

    override fun onError(e: Throwable) {
        // The programme is left unmarked. The toast shows only while the fragment is attached.
        if (fragment.isAdded) {
            ToastUtils.show(fragment.mContext, R.string.channel_notification_create_record_failed)
        }
    }
}
