/*
 * Defines the general settings menu items and chooses the ordered set shown for an app variant,
 * mode and master flag. Each constant pairs a label string resource id with a group id.
 * getSettingsByVariant routes ZALA by mode and master flag and MOYO_NEW by isMasterNew, and sends
 * every other variant to getLimeValuesByMaster. That builder picks a base list by login style,
 * inserts SERVER for LIME and removes AUDIO_TRACK when ConfigManager hides it.
 */
package tv.caldalin.android.lime.mobile.enums;

import java.util.ArrayList;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Constants carry a label resource id and a Groups value; GROUP_UNDEFINED (-1) marks items with no
 * group.
 */
public enum ESettingsItem {

    SERVICES                ( R.string.settings_act_services                , Groups.GROUP_MY),
    FAVOURITES         ( R.string.settings_act_favorite_channels       , Groups.GROUP_MY),
    HISTORY                 ( R.string.settings_act_history                 , Groups.GROUP_MY),
    REMINDERS               ( R.string.settings_act_reminders               , Groups.GROUP_MY),
    DEVICES                 ( R.string.settings_act_devices                 , Groups.GROUP_HARDWARE),
    PROPORTIONS             ( R.string.video_settings_default_aspect_ratio  , Groups.GROUP_HARDWARE),
    LANG                    ( R.string.settings_act_lang                    , Groups.GROUP_ABOUT),
    AUDIO_TRACK             ( R.string.settings_act_audio_track             , Groups.GROUP_ABOUT),
    ABOUT                   ( R.string.settings_act_about                   , Groups.GROUP_ABOUT),
    SERVER                  ( R.string.settings_server                      , Groups.GROUP_ABOUT),



    JOIN_MOYO               ( R.string.settings_act_join_moyo               , Groups.GROUP_UNDEFINED),
    CONTACTS                ( R.string.settings_act_contacts                , Groups.GROUP_UNDEFINED),
    SORTING                 ( R.string.settings_act_sorting                 , Groups.GROUP_UNDEFINED),
    PROFILE                 ( R.string.settings_act_profile                 , Groups.GROUP_UNDEFINED),
    MESSAGES                ( R.string.settings_act_messages                , Groups.GROUP_UNDEFINED),
    SETTINGS_ACCOUNT        ( R.string.settings_act_cabinet                 , Groups.GROUP_MY),
    APP_MODE                ( R.string.settings_act_app_mode                , Groups.GROUP_UNDEFINED);

    int name;
    int groupId;

    ESettingsItem(int name, int groupId) {
        this.name = name;
        this.groupId = groupId;
    }

    public int getName() {
        return name;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Fixes isMaster=true and isMasterNew=false, so ZALA in STB mode gets the master list and
     * MOYO_NEW gets the three-item non-master list.
     */
    public static ESettingsItem[] getSettingsByVariant(EAppVariant variant, EAppMode mode) {
        return getSettingsByVariant(variant, mode, true, false);
    }

    /**
     * ZALA reads mode and isMaster, and MOYO_NEW reads only isMasterNew. Every other variant, LIME
     * included, passes the variant and isMasterNew to the LIME builder.
     */
    public static ESettingsItem[] getSettingsByVariant(EAppVariant variant, EAppMode mode,
                                                       boolean isMaster, boolean isMasterNew) {

        switch (variant) {
            case ZALA: return getZalaValuesByMasterOrOther(mode, isMaster);

            case MOYO_NEW: return getMoyoNewValuesByMaster(isMasterNew);

            default: return getLimeValuesByMaster(variant, isMasterNew);
        }

    }

    /**
     * Only STB_MODE looks at isMaster; every other mode gets the mobile list, which also has
     * SETTINGS_ACCOUNT and APP_MODE.
     */
    private static ESettingsItem[] getZalaValuesByMasterOrOther(EAppMode mode, boolean isMaster) {
        switch (mode) {
            case STB_MODE:
                return isMaster ? getZalaStbValuesByMaster() : getZalaStbValuesByOther();

            default: return getZalaMobileValuesByMaster();
        }
    }

    @SuppressWarnings("unused")
    private static ESettingsItem[] getRnetTrancomZebraValuesByMaster() {
        return new ESettingsItem[] { JOIN_MOYO,
                ABOUT,
                CONTACTS };
    }

    private static ESettingsItem[] getMoyoValuesByMaster() {
        return new ESettingsItem[] { JOIN_MOYO,
                ABOUT };
    }

    private static ESettingsItem[] getZalaMobileValuesByMaster() {
        return new ESettingsItem[] { SORTING,
                LANG,
                DEVICES,
                PROPORTIONS,
                SETTINGS_ACCOUNT,
                PROFILE,
                MESSAGES,
                APP_MODE,
                ABOUT };
    }

    /**
     * Same as the mobile list without SETTINGS_ACCOUNT and APP_MODE.
     */
    private static ESettingsItem[] getZalaStbValuesByMaster() {
        return new ESettingsItem[] { SORTING,
                LANG,
                DEVICES,
                PROPORTIONS,
                PROFILE,
                MESSAGES,
                ABOUT };
    }

    /**
     * A non-master STB profile gets only sorting, language and profile.
     */
    private static ESettingsItem[] getZalaStbValuesByOther() {
        return new ESettingsItem[] { SORTING,
                LANG,
                PROFILE };
    }

    /**
     * The two base lists differ only by the leading DEVICES item, which is left out when the
     * variant logs in through a web form.
     */
    private static ESettingsItem[] getLimeValuesByMaster(EAppVariant variant, boolean isMaster) {
        ArrayList<ESettingsItem> resArray;

        if (EAppVariant.Companion.isUseWebFormForLogin(variant)) {
            resArray = ArrayUtils.arrayList(new ESettingsItem[] { APP_MODE,
                    LANG,
                    AUDIO_TRACK,
                    PROPORTIONS,
                    ABOUT });

        } else {
            resArray = ArrayUtils.arrayList(new ESettingsItem[] { DEVICES,
                    APP_MODE,
                    LANG,
                    AUDIO_TRACK,
                    PROPORTIONS,
                    ABOUT });
        }

        if (variant == EAppVariant.LIME) {
            // Inserting at size()-1 puts SERVER just before ABOUT, which is always last; for
            // example APP_MODE, LANG, AUDIO_TRACK, PROPORTIONS, ABOUT (size 5) becomes APP_MODE,
            // LANG, AUDIO_TRACK, PROPORTIONS, SERVER, ABOUT.
            resArray.add(resArray.size() - 1, SERVER);
        }

        // Checked on every call after SERVER is inserted; copying into a new list drops
        // AUDIO_TRACK and keeps every other item in order, so the example above becomes APP_MODE,
        // LANG, PROPORTIONS, SERVER, ABOUT.
        if (!ConfigManager.Companion.getInst().audioTrackLanguageVisible()) {
            ArrayList<ESettingsItem> finalResArray = new ArrayList<>();
            for (ESettingsItem prole : resArray) {
                if (prole != AUDIO_TRACK)
                    finalResArray.add(prole);
            }
            return finalResArray.toArray(new ESettingsItem[] { });
        }

        return resArray.toArray(new ESettingsItem[] { });
    }

    /**
     * The master list adds DEVICES in front of the three items every MOYO_NEW profile gets.
     */
    private static ESettingsItem[] getMoyoNewValuesByMaster(boolean isMaster) {
        if (isMaster){
            return new ESettingsItem[] {  DEVICES,
                    PROPORTIONS,
                    LANG,
                    ABOUT };
        } else {
            return new ESettingsItem[] { PROPORTIONS,
                    LANG,
                    ABOUT };
        }
    }

    /**
     * Group ids stored on each constant; the values match EMyItem.Groups.
     */
    private interface Groups {
        int GROUP_UNDEFINED = -1;
        int GROUP_MY = 0;
        int GROUP_HARDWARE = 1;
        int GROUP_ABOUT = 2;
    }

}
