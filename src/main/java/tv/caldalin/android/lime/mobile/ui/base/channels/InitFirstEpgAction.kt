/*
 * Decides where playback of the selected program starts. It loads the saved position on the IO
 * dispatcher and converts it to an offset from the program start. It then either starts from zero
 * or asks the user through a two-button dialog, whose listener receives both the relative and the
 * absolute position.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.util.Log

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.sdk.internal.utils.DateUtils

/** Starts playback of the selected program, offering to resume from the saved position. */
internal class InitFirstEpgAction(
    private val selectedEpgDomain: EPGDomain?,
    private val fragment: BaseEpgPlayFragment,
    private val isResumePlay: Boolean
) {

    suspend fun run() {
        val progress = withContext(Dispatchers.IO) {
            InitFirstEpgPositionLoader(fragment, selectedEpgDomain).load()
        }

        // With no program or no saved position, playback starts from the beginning.
        if (selectedEpgDomain == null || progress == null) {
            fragment.initFirstEpg(selectedEpgDomain, startPosition = 0, isResumePlay)
        } else {
            // The value is multiplied by 1000 so it can be compared with the millisecond dates
            // below.
            var _progress = (progress.value * 1000)
            // A position within the program's duration is relative to its start
            if (_progress <= (selectedEpgDomain.epg.endDate.time - selectedEpgDomain.epg.startDate.time)) {
                // Example: start 1,000,000, end 4,600,000 and value 120 give 120,000, which fits
                // within the 3,600,000 duration and becomes 1,120,000. Larger values are kept as
                // absolute times.
                _progress += selectedEpgDomain.epg.startDate.time
            }

            val progressRelative = (_progress - selectedEpgDomain.epg.startDate.time).toInt()


            val timeString = DateUtils.formatHoursMinutesSeconds(Date(_progress))
            Log.d(fragment.TAG, "progress: $_progress, progressRelative: $progressRelative")

            // Positions within the first 10,000 ms of the program, or before its start, restart
            // from zero and clear the fragment's stored relative progress.
            if (progressRelative - 10000 <= 0) {
                fragment.mEpgProgressRelative = 0
                fragment.initFirstEpg(selectedEpgDomain, startPosition = 0, isResumePlay)
            } else {
                val dlg: ADialog = run {
                    AlertDialogFragment.newInstanceTwoButtons(
                        fragment.getString(R.string.dialog_title_alert),
                        fragment.getString(R.string.dialog_text_play_from_saved_pos, timeString),
                        InitFirstEpgDialogListener(
                            fragment, progressRelative, selectedEpgDomain!!,
                            _progress, isResumePlay
                        ),
                        fragment.getString(R.string.btn_yes),
                        fragment.getString(R.string.btn_no_from_beginning),
                    )
                }
                fragment.mContext
                    .showMessageDialog(dlg)
            }
        }
    }
}
