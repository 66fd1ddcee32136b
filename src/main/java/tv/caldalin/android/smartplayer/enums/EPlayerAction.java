/*
 * Three playback actions a caller can request: pause, stop, play.
 */
package tv.caldalin.android.smartplayer.enums;

public enum EPlayerAction {
    PAUSE,
    STOP,
    PLAY
}
