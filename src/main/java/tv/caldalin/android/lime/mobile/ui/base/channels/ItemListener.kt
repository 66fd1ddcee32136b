/*
 * Routes taps in one EPG row to the view holder and the fragment. The programme comes from the
 * holder's epgInVh, and playback goes through the holder's runEpg. Reminders, recordings and the
 * open description row are changed through the fragment and its adapter. The OnDoubleClickListener
 * base tells single taps from double taps and calls the matching method.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.view.View

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.listener.OnDoubleClickListener

/** Handles taps on a programme row of the EPG list and on the buttons in it. */
class ItemListener(
    private val holder: BaseEpgPlayFragment.EpgViewHolder,
    private val fragment: BaseEpgPlayFragment
) : OnDoubleClickListener() {

    /**
     * The play button and the play badge start the programme, the bell sets or clears its
     * reminder, the record button sets or cancels its recording; a tap elsewhere on the row opens
     * its description, or closes it when it is already open.
     */
    override fun onSingleItemClick(v: View) {
        // A holder not yet bound to a programme ignores every tap.
        val epg = holder.epgInVh ?: return
        when (v.id) {
            R.id.play, R.id.ivIndicatorPlay -> holder.runEpg(epg)
            // The flag is true only when the programme has no reminder, so one tap adds a reminder
            // and the next removes it.
            R.id.addNotificationLayout -> fragment.setOrRemoveNotification(epg, epg.notification == null)
            R.id.addRecordLayout -> fragment.setOrRemoveRecord(epg)
            else -> {
                val adapter = fragment.mAdapter ?: return
                val position = holder.adapterPosition
                // When openPos already equals this row, -1 is passed to close it; otherwise this
                // row's position is passed to open it.
                adapter.setOpenItem(if (adapter.openPos == position) -1 else position)
            }
        }
    }

    /**
     * A double tap on the row starts the programme when the row shows it as playable; on the
     * buttons it counts as a second single tap.
     */
    override fun onDoubleItemClick(v: View) {
        if (v !== holder.itemView) {
            onSingleItemClick(v)
            return
        }
        val epg = holder.epgInVh ?: return
        // The play button's visibility is the only test of whether the row's programme may be
        // started.
        if (holder.play.visibility == View.VISIBLE) {
            holder.runEpg(epg)
        }
    }
}
