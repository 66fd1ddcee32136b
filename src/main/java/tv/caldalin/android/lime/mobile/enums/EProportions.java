/*
 * Lists the video options, four aspect-ratio modes and three playback modes, each with a label
 * string resource id and a group id. getSettingsByVariant returns the option array for an app
 * variant. MOYO_NEW and ZALA get all seven options; LIME and every other variant get six, without
 * SIX_OPTION.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * The constants are numbered rather than named by mode; the label resource shows the meaning: ONE
 * to FOUR are proportion modes (group 0), FIVE to SEVEN are playback modes (group 1).
 */
public enum EProportions {
    ONE_OPTION      (R.string.proportions_of_image_letter_box, Groups.GROUP_VIDEO_SETTINGS_PROPORTION),
    TWO_OPTION      (R.string.proportions_of_image_pan_and_scan, Groups.GROUP_VIDEO_SETTINGS_PROPORTION),
    THREE_OPTION    (R.string.proportions_of_image_fullscreen, Groups.GROUP_VIDEO_SETTINGS_PROPORTION),
    FOUR_OPTION     (R.string.proportions_of_image_combined, Groups.GROUP_VIDEO_SETTINGS_PROPORTION),
    FIVE_OPTION     (R.string.playback_alternative, Groups.GROUP_VIDEO_SETTINGS_PLAYBACK),
    SIX_OPTION      (R.string.playback_soft_decoding, Groups.GROUP_VIDEO_SETTINGS_PLAYBACK),
    SEVEN_OPTION    (R.string.playback_drm_security, Groups.GROUP_VIDEO_SETTINGS_PLAYBACK);

    private int mStrId;
    private int mGroupId;

    EProportions(int strId, int groupId) {
        mStrId = strId;
        mGroupId = groupId;
    }

    public int getStrId() {
        return mStrId;
    }

    public int getGroupId() {
        return mGroupId;
    }

    /**
     * Any variant not listed falls back to the LIME list.
     */
    public static EProportions[] getSettingsByVariant(EAppVariant variant) {
        switch (variant) {
            case LIME: return getLimeValues();

            case MOYO_NEW: return getMoyoValues();

            case ZALA: return getZalaValues();

            default: return getLimeValues();
        }
    }

    public static EProportions[] getMoyoValues() {
        return new EProportions[]{ONE_OPTION, TWO_OPTION, THREE_OPTION, FOUR_OPTION,
                FIVE_OPTION, SIX_OPTION, SEVEN_OPTION};
    }

    /**
     * Shares the MOYO list, so changing getMoyoValues changes ZALA too.
     */
    public static EProportions[] getZalaValues() {
        return getMoyoValues();
    }

    /**
     * Same order as the full list but with SIX_OPTION left out, so its index positions after
     * FIVE_OPTION differ from the seven-item list.
     */
    public static EProportions[] getLimeValues() {
        return new EProportions[]{ONE_OPTION, TWO_OPTION, THREE_OPTION, FOUR_OPTION, FIVE_OPTION, SEVEN_OPTION};
    }

    public interface Groups {
        int GROUP_VIDEO_SETTINGS_PROPORTION = 0;
        int GROUP_VIDEO_SETTINGS_PLAYBACK = 1;
    }

}
