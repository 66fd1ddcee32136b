/*
 * After a recording is removed successfully, this clears recordedProgram on the program and
 * refreshes the fragment's adapter so the list redraws. A failure changes nothing.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager

class RemoveRecordCallback(
    private val epg: EPGDomain,
    private val fragment: BaseEpgPlayFragment
) : NpvrManager.ICallback<Void?> {

    override fun onSuccess(result: Void?) {
        epg.recordedProgram = null
        fragment.mAdapter!!.notifyDataSetChanged()
    }

    override fun onError(e: Throwable) {
        // Errors are ignored
    }
}
