/*
 * Lists the rows of a profile editing screen as label string resource ids and supplies them as
 * ordered arrays. The master profile list and the list for other profiles differ only by
 * BTN_DELETE, and the parental control rows are a separate set of three.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;

public enum EProfileFields {
    NAME(R.string.profile_name),
    PIN_ENTER(R.string.profile_pin_enter),
    PIN_4CHAR(R.string.profile_pin_4char),
    PURCHASE_MOVIES(R.string.profile_purchase_movies),
    PURCHASE_SERVICES(R.string.profile_purchase_services),
    ACCESS_LEVEL_SAVE(R.string.profile_sett_access_level_save),
    PARENTAL_CONTROL(R.string.profile_parental_control),
    BTN_DELETE(R.string.profile_delete),
    BTN_SAVE_CHANGES(R.string.profile_save_changes),

    //parental control item
    MAX_ACCESS_LEVEL(R.string.profile_max_access_level),
    NOW_ACCESS_LEVEL(R.string.profile_now_access_level),
    ACCESS_CHANNELS(R.string.profile_access_channels);



    /**
     * Holds a string resource id for the row label, not the text itself.
     */
    int idStr;

    EProfileFields(int idType) {
        this.idStr = idType;
    }

    public int getIdStr() {
        return idStr;
    }



    /**
     * The master profile gets these six rows and no delete button.
     */
    public static EProfileFields[] getProfileItemsByMaster() {
        return new EProfileFields[]{NAME, PIN_ENTER, PIN_4CHAR, PURCHASE_MOVIES, ACCESS_LEVEL_SAVE, PARENTAL_CONTROL};
    }

    /**
     * Same six rows as the master list, with BTN_DELETE appended last.
     */
    public static EProfileFields[] getProfileItemsByOther() {
        return new EProfileFields[]{NAME, PIN_ENTER, PIN_4CHAR, PURCHASE_MOVIES, ACCESS_LEVEL_SAVE, PARENTAL_CONTROL, BTN_DELETE};
    }

    /**
     * Rows of the nested parental control view, kept apart from the main profile rows.
     */
    public static EProfileFields[] getParentalControlItems() {
        return new EProfileFields[]{MAX_ACCESS_LEVEL, NOW_ACCESS_LEVEL, ACCESS_CHANNELS};
    }






}
