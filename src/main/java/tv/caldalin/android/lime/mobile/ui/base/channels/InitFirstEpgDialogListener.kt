/*
 * Turns the three answers of a resume dialog into one call of the fragment's initFirstEpg, always
 * writing the fragment's mEpgProgressRelative first. OK passes the saved progress and its offset.
 * Cancel and close both pass zero. The resume flag is passed through unchanged in every case.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog

/** Answers of the dialog that offers to resume the opened programme from its saved position. */
internal class InitFirstEpgDialogListener(
    private val fragment: BaseEpgPlayFragment,
    private val progressRelative: Int,
    private val selectedEpgDomain: EPGDomain,
    private val progress: Long,
    private val isResumePlay: Boolean
) : ADialog.ABtnListener() {

    /** Resumes at the saved point: progress is its time, progressRelative its offset from the start. */
    override fun doOkClick() {
        fragment.mEpgProgressRelative = progressRelative
        fragment.initFirstEpg(selectedEpgDomain, progress, isResumePlay)
    }

    /** Declining, or closing the dialog, plays the programme from its beginning. */
    override fun doCancelClick() {
        fromBeginning()
    }

    override fun doCloseClick() {
        fromBeginning()
    }

    private fun fromBeginning() {
        fragment.mEpgProgressRelative = 0
        // The offset field and the start argument are both zeroed, so the fragment's field and the
        // call agree.
        fragment.initFirstEpg(selectedEpgDomain, startPosition = 0, isResumePlay)
    }
}
