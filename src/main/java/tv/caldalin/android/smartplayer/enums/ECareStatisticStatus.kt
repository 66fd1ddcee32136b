/*
 * Lists status codes in blank-line groups, ending with four lowercase player states.
 */
package tv.caldalin.android.smartplayer.enums

enum class ECareStatisticStatus {
    DVRLS,
    DVRS,
    VODS,

    DVRLSA,
    DVRKA,
    VODKA,

    DVRLE,
    DVRE,
    VODE,

    SUCCESS,
    ERROR,

    DVRLP,
    DVRP,
    VODP,

    play,
    pause,
    stop,
    rewind
}
