package tv.caldalin.android.sdk.sdp.objects;

/**
 * Тип действия с архивом
 */
@Deprecated
public enum ActionType {
    /**
     * Kept only for existing callers, since the whole enum is deprecated.
     */
    PAUSE, STOP, PLAY
}
