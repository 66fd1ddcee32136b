/*
 * Fills the main page's recordedProgramList from an NPVR recordings response. Only records whose
 * status maps to RECORDED are kept, and the first ten are posted. They are posted either as
 * EPGDomain wrappers or, for app variants that show progress on posters, as whatever the view
 * model builds from them. Both outcomes use postValue, so the callback may run on any thread.
 */
package tv.caldalin.android.lime.mobile.ui.base.main

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.smartplayer.enums.EAppVariant

class RecordedProgramsCallback(private val viewModel: MainFragmentViewModel) :
    NpvrManager.ICallback<List<RecordedProgramDomain>> {
    override fun onSuccess(response: List<RecordedProgramDomain>) {

        val items = ArrayList<EPGDomain>()

        val recorded = response?.filter {
            // Status is used as an ordinal index into NPVRStatus, so a status value outside the
            // enum's range throws instead of being skipped.
            RecordedProgramDomain.NPVRStatus.values()[it.npvrRecord.status.toInt()] == RecordedProgramDomain.NPVRStatus.RECORDED
        }.orEmpty()

        // At most the first 10 recorded programs reach the main page; both branches below use the
        // same 10.
        recorded.take(10).forEach {
            items.add(
                    EPGDomain(it.npvrRecord.epg).apply {
                        this.recordedProgram = it
                    }
            )
        }

        // With progress on posters, getContentObjectsWithProgress receives the
        // RecordedProgramDomain list itself, not the EPGDomain wrappers, and items goes unused.
        viewModel.recordedProgramList.postValue(if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            viewModel.getContentObjectsWithProgress(recorded.take(10))
        } else {
            items
        })
    }

    override fun onError(e: Throwable) {
        // On failure the list is cleared rather than left stale, so observers always get a value.
        viewModel.recordedProgramList.postValue(emptyList())
    }
}
