/*
 * Names the statistic event kinds; declaration order fixes each ordinal.
 */
package tv.caldalin.android.smartplayer.enums

enum class ECareStatisticEvent {
    SESSIONSTART,
    KEEPALIVE,
    BITRATECHANGE,
    JOINTIME,
    BUF_UNDERRUNS,
    PROGRAM_CHANGED,
    AUTH,
    PLAYER_STATUS
}
