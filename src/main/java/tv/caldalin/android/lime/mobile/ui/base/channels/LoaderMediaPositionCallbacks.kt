/*
 * Runs between a programme pick and its playback. The holder restarts a loader with these
 * callbacks, and the loader reads the programme's stored media positions by id. onLoadFinished
 * turns the first position into a millisecond offset from the programme's start. Short or missing
 * positions start at once from zero; longer ones first show a yes/no dialog through the activity.
 * Every outcome ends in start, and the record argument is never kept.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Bundle

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import java.util.Date

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.sdk.internal.utils.DateUtils

/**
 * Loads the saved position of a programme picked in the list and asks whether to resume from it;
 * the holder then starts the programme at the chosen point. The record, when there is one, has
 * already been handed to the player by the holder.
 */
class LoaderMediaPositionCallbacks(
    private val fragment: BaseEpgPlayFragment,
    private val epg: EPGDomain,
    @Suppress("UNUSED_PARAMETER") record: RecordedProgramDomain?,
    private val holder: BaseEpgPlayFragment.EpgViewHolder
) : LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<MediaPositionDomain>> {
        // A programme without an id asks for the positions of id 0.
        return MediaPositionsLoader(fragment.mContext, epg.id ?: 0L)
    }

    override fun onLoadFinished(loader: Loader<List<MediaPositionDomain>>, data: List<MediaPositionDomain>?) {
        // A result that arrives after the fragment is detached is dropped before the loader is
        // destroyed.
        if (!fragment.isAdded) {
            return
        }
        // Delivered once: the next pick restarts the loader with its own callbacks.
        fragment.mContext.supportLoaderManager.destroyLoader(loader.id)
        // Only the first stored position is read. A null list, an empty list or a null value all
        // start from zero.
        val value = data?.firstOrNull()?.value
        if (value == null) {
            start(0)
            return
        }
        // Stored in seconds; a value within the programme's length is an offset from its start,
        // a larger one is already a time.
        var progress = value * 1000
        // Example: a programme lasting 3 600 000 ms with a stored value of 1200 gives 1 200 000
        // ms. That is within the length, so it becomes start plus 20 minutes, and progressRelative
        // is 1 200 000.
        if (progress <= epg.epg.endDate.time - epg.epg.startDate.time) {
            progress += epg.epg.startDate.time
        }
        // The millisecond offset fits in an Int only up to 2 147 483 647 ms, about 24.8 days.
        val progressRelative = (progress - epg.epg.startDate.time).toInt()
        // Positions of 10 seconds or less restart from the beginning without asking.
        if (progressRelative - 10000 <= 0) {
            start(0)
            return
        }
        // The message shows progress, an absolute time, formatted as hours, minutes and seconds,
        // while OK passes the relative offset.
        val dialog = AlertDialogFragment.newInstanceTwoButtons(
                fragment.getString(R.string.dialog_title_alert),
                fragment.getString(R.string.dialog_text_play_from_saved_pos, DateUtils.formatHoursMinutesSeconds(Date(progress))),
                object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                        start(progressRelative)
                    }

                    override fun doCancelClick() {
                        start(0)
                    }

                    override fun doCloseClick() {
                        start(0)
                    }
                },
                fragment.getString(R.string.btn_yes),
                fragment.getString(R.string.btn_no_from_beginning))
        fragment.mContext.showMessageDialog(dialog)
    }

    /**
     * Nothing from the data is kept, so a reset has nothing to release.
     */
    override fun onLoaderReset(loader: Loader<List<MediaPositionDomain>>) {}

    /**
     * Every branch ends here: the offset is stored on the fragment before the holder starts the
     * programme.
     */
    private fun start(progressRelative: Int) {
        fragment.mEpgProgressRelative = progressRelative
        holder.startProgramm(epg)
    }
}
