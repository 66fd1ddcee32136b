/*
 * NpvrManager callback for cancelling a programme's series recording. It updates the EPGDomain
 * shared with the fragment's list in place and asks the adapter to redraw.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager

class CancelRecordSeriesCallback(
    private val epg: EPGDomain,
    private val fragment: BaseEpgPlayFragment
) : NpvrManager.ICallback<RecordedProgramDomain?> {

    /**
     * The programme keeps the record read back after the series is cancelled (none once it is
     * gone), then the list is redrawn to show it.
     */
    override fun onSuccess(record: RecordedProgramDomain?) {
        epg.recordedProgram = record
        // mAdapter may be null. In that case the programme still changes, but nothing redraws.
        fragment.mAdapter?.notifyDataSetChanged()
    }

    /**
     * On failure the series stays recorded.
     */
    override fun onError(e: Throwable) {
        // Errors are ignored
    }
}
