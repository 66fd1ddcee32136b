/*
 * Declares a statistics reporter that takes status enums, bitrate, buffer underrun and join-time
 * values, session and program changes, and content actions. It also generates and returns a CSI
 * string.
 */
package tv.caldalin.android.smartplayer.managers

import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus

interface ISendCareStatisticManager {
    fun keepAlive(status: ECareStatisticStatus)
    fun playerStatus(status: ECareStatisticStatus, diff: Int? = null, time: Long? = null)
    fun sendAuthorization(values: ECareStatisticStatus)
    fun sessionStart(status: ECareStatisticStatus, contentId: Long?, programId: Long?)
    fun bitrateChange(values: Long)
    fun bufUnderRuns(values: Long)
    fun joinTime(values: Long)
    fun joinTimeAndSend(values: Long)
    fun sendMetaContentAction(profileId: Long, actionType: String, assetId: Int)
    fun getCsi(): String
    fun generateCsi()
    fun changeProgram(channelId: Long, programId: Long)
}
