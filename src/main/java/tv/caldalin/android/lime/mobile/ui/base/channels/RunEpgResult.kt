/*
 * Links the channel access check to the holder's playback steps. Playback follows either granted
 * access or denied access followed by an accepted PIN. Either way, play asks the holder for the
 * programme's NPVR record, stores the result on the holder and then starts the saved-position
 * check. Every step is skipped once the fragment is no longer added.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager

/**
 * Result of the channel access check made before a programme of the list is played: granted
 * access plays it, denied access tells why, or plays it after the PIN is entered.
 */
class RunEpgResult(
    private val holder: BaseEpgPlayFragment.EpgViewHolder,
    private val epg: EPGDomain,
    private val fragment: BaseEpgPlayFragment
) : AccessToContentManager.IAccessChannelResult {

    override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel?) {
        play()
    }

    override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel?) {
        // A null access type, or a fragment that is no longer added, ends the flow with no
        // message.
        if (AccessToContentManager.isNullAccessType(accessState) || !fragment.isAdded) {
            return
        }
        // The PIN listener reuses play, so a correct PIN leads to the same record lookup as
        // granted access.
        AccessToContentManager.onAccessDeniedForChannel(fragment.mContext, accessState, object : APinListener() {
            override fun onOkPin() {
                play()
            }
        })
    }

    /**
     * The programme's recording is looked up first, so that a finished recording is played from
     * the record; without one the programme plays from the channel's archive or live stream.
     */
    private fun play() {
        // Checked here as well, because onAccessGranted reaches play without any check of its own.
        if (!fragment.isAdded) {
            return
        }
        holder.getNpvrRecord(epg, object : NpvrManager.ICallback<RecordedProgramDomain?> {
            override fun onSuccess(record: RecordedProgramDomain?) {
                // setRecord runs before the position check, so the holder already holds the
                // record, or null, when the position is read.
                holder.setRecord(epg, record)
                holder.checkMediaPositionAndStartProgramm(epg, record)
            }

            // A failed lookup is treated as no record, so playback still goes on.
            override fun onError(e: Throwable) {
                holder.setRecord(epg, null)
                holder.checkMediaPositionAndStartProgramm(epg, null)
            }
        })
    }
}
