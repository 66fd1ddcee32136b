/*
 * Defines the menu items of the user's personal section and chooses which ones, in order, a given
 * app variant gets. Each constant pairs a label string resource id with a group id from the nested
 * Groups constants. getSettingsByVariant routes each variant to its own builder. Most builders
 * start from getLimeValuesByMaster, which drops items according to three boolean flags read from
 * PreferenceUtils on every call. The others then add or remove items from that result, while ZALA
 * and MOYO_NEW return fixed arrays.
 */
package tv.caldalin.android.lime.mobile.enums;

import java.util.ArrayList;
import java.util.Arrays;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Each constant holds the string resource id for its label and one Groups value; GROUP_UNDEFINED
 * (-1) marks items that belong to no group.
 */
public enum EMyItem {

    SERVICES                ( R.string.settings_act_services                , Groups.GROUP_MY),
    FAVORITE_CHANNELS       ( R.string.settings_act_favorite_channels       , Groups.GROUP_MY),
    FAVORITE_MOVIES         ( R.string.settings_act_favorite_movies         , Groups.GROUP_MY),
    HISTORY                 ( R.string.settings_act_history                 , Groups.GROUP_MY),
    REMINDERS               ( R.string.settings_act_reminders               , Groups.GROUP_MY),
    DEVICES                 ( R.string.settings_act_devices                 , Groups.GROUP_HARDWARE),
    RECORDS                 ( R.string.fv_records                           , Groups.GROUP_MY),
    PROPORTIONS             ( R.string.settings_act_proportion_of_image     , Groups.GROUP_HARDWARE),
    LANG                    ( R.string.settings_act_lang                    , Groups.GROUP_ABOUT),
    ABOUT                   ( R.string.settings_act_about                   , Groups.GROUP_ABOUT),
    PAYS                    ( R.string.fv_pays                              , Groups.GROUP_MY),
    CATCH_UP                ( R.string.my_catch_up                          , Groups.GROUP_MY),


    JOIN_MOYO               ( R.string.settings_act_join_moyo               , Groups.GROUP_UNDEFINED),
    CONTACTS                ( R.string.settings_act_contacts                , Groups.GROUP_UNDEFINED),
    SORTING                 ( R.string.settings_act_sorting                 , Groups.GROUP_UNDEFINED),
    PROFILE                 ( R.string.settings_act_profile                 , Groups.GROUP_UNDEFINED),
    MESSAGES                ( R.string.settings_act_messages                , Groups.GROUP_UNDEFINED),
    SETTINGS_ACCOUNT        ( R.string.settings_act_cabinet                 , Groups.GROUP_MY),
    APP_MODE                ( R.string.settings_act_app_mode                , Groups.GROUP_UNDEFINED);

    /**
     * A string resource id rather than text, so callers must resolve it against resources to get
     * the label.
     */
    int name;
    int groupId;

    EMyItem(int name, int groupId) {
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
     * LIME gets the base list with CATCH_UP appended, while the default branch returns the same
     * base list without CATCH_UP. BEANFIELD and MEDIANET filter the base list further, and ZALA
     * and MOYO_NEW return fixed arrays that ignore the stored flags.
     */
    public static EMyItem[] getSettingsByVariant(EAppVariant variant, EAppMode mode,
                                                 boolean isMaster) {
        switch (variant) {
            case LIME: return getLimeValues(isMaster, mode);

            case ZALA: return getZalaMobileValuesByMaster();

            case MOYO_NEW: return getMoyoNewValuesByMaster(isMaster);

            case BEANFIELD: return getBeanfieldValues(isMaster, mode);

            case MEDIANET: return getMedianetValues(isMaster, mode);

            default: return getLimeValuesByMaster(isMaster, mode);
        }
    }

    /**
     * Takes no arguments, so the ZALA list is the same eight items in every mode and whatever the
     * stored preferences.
     */
    private static EMyItem[] getZalaMobileValuesByMaster() {
        return new EMyItem[] { SORTING, LANG, DEVICES, PROPORTIONS, PROFILE, MESSAGES, APP_MODE, ABOUT };
    }

    /**
     * Filters the base list while keeping its order, for example: purchased=true, recorded=false,
     * vod=false gives SERVICES, FAVORITE_CHANNELS, HISTORY, REMINDERS, PAYS, PROFILE, MESSAGES,
     * which becomes FAVORITE_CHANNELS, REMINDERS, PAYS, PROFILE, MESSAGES.
     */
    private static EMyItem[] getBeanfieldValues(boolean isMaster, EAppMode mode) {
        ArrayList<EMyItem> resArray = new ArrayList<>();

        EMyItem[] itemsByMaster = getLimeValuesByMaster(isMaster, mode);
        for (EMyItem EMyItem : itemsByMaster)
            if (EMyItem != HISTORY
                    && EMyItem != FAVORITE_MOVIES
                    && EMyItem != SERVICES)
                resArray.add(EMyItem);

        return resArray.toArray(new EMyItem[] { });

    }

    private static EMyItem[] getLimeValuesByMaster(boolean isMaster, EAppMode mode) {
        // The flags are read fresh on every call with false passed as the fallback, so the result
        // follows the currently stored values.
        boolean purchasedContent = PreferenceUtils.getBoolean("key_purchased_content", false);
        boolean recordedContent = PreferenceUtils.getBoolean("key_recorded_content", false);
        boolean vodLoadedContent = PreferenceUtils.getBoolean("key_app_is_load_vod", false);

        // Starts from all nine items and removes the ones not enabled; remove(Object) drops only
        // that element and leaves the others in their order.
        ArrayList<EMyItem> resArray = ArrayUtils.arrayList(new EMyItem[] {
                SERVICES,
                FAVORITE_CHANNELS,
                FAVORITE_MOVIES,
                HISTORY,
                RECORDS,
                REMINDERS,
                PAYS,
                PROFILE,
                MESSAGES });

        // For example, with all three flags false the result is SERVICES, FAVORITE_CHANNELS,
        // HISTORY, REMINDERS, PROFILE, MESSAGES.
        if (!purchasedContent) resArray.remove(PAYS);
        if (!recordedContent) resArray.remove(RECORDS);
        if (!vodLoadedContent) resArray.remove(FAVORITE_MOVIES);

        return resArray.toArray(new EMyItem[] { });

    }

    private static EMyItem[] getLimeValues(boolean isMaster, EAppMode mode) {
        EMyItem[] limeValues = EMyItem.getLimeValuesByMaster(isMaster, mode);
        ArrayList<EMyItem> allValues = new ArrayList<>();

        allValues.addAll(Arrays.asList(limeValues));
        // CATCH_UP is added after the filtered items, so it is always the last element of the LIME
        // result.
        allValues.add(CATCH_UP);

        return allValues.toArray(new EMyItem[] { });
    }

    private static EMyItem[] getMedianetValues(boolean isMaster, EAppMode mode) {
        EMyItem[] medianetValues = getLimeValuesByMaster(isMaster, mode);
        ArrayList<EMyItem> resValues = new ArrayList<>();

        // Read once before the loop, so every item is tested against the same payment rule.
        DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();

        // payment rule 2 hides the services item
        for (EMyItem myItem : medianetValues)
            if (paymentSettings.paymentRule.intValue() != 2 || myItem != SERVICES)
                resValues.add(myItem);

        return resValues.toArray(new EMyItem[] { });
    }

    /**
     * Returns a fixed six-item list without reading any stored flags, so MOYO_NEW never shows
     * PAYS, RECORDS or FAVORITE_MOVIES.
     */
    private static EMyItem[] getMoyoNewValuesByMaster(boolean isMaster) {
        if (isMaster){
            return new EMyItem[] { SERVICES,
                    FAVORITE_CHANNELS,
                    HISTORY,
                    REMINDERS,
                    PROFILE,
                    MESSAGES };
        } else {
            return new EMyItem[] { SERVICES,
                    FAVORITE_CHANNELS,
                    HISTORY,
                    REMINDERS,
                    PROFILE,
                    MESSAGES };
        }
    }

    /**
     * Group ids stored on each constant; the same values also appear in ESettingsItem.Groups.
     */
    private interface Groups {
        int GROUP_UNDEFINED = -1;
        int GROUP_MY = 0;
        int GROUP_HARDWARE = 1;
        int GROUP_ABOUT = 2;
    }

}
