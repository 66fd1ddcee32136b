/*
 * Lists the account-cabinet sections, each tied to a string resource for its title, and picks
 * which sections to show for an app variant.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public enum EAccountSettingsItem {
    BALANCE(R.string.settings_act_cabinet_balance),
    OFFERS(R.string.settings_act_cabinet_offers),
    SERVICES(R.string.settings_act_cabinet_services),
    ORDERS(R.string.settings_act_cabinet_orders);

    int name;

    public int getName() {
        return name;
    }

    EAccountSettingsItem(int name) {
        this.name = name;
    }

    public static EAccountSettingsItem[] getAccountSettingsByVariant(EAppVariant variant, EAppMode mode) {
        // Every variant, listed or not, gets the same four sections, and a null variant throws
        // NullPointerException from the switch.
        switch (variant) {
            case ZALA:
            default:
                return getZalaValues();
        }
    }

    private static EAccountSettingsItem[] getZalaValues() {
        // Builds a new array on each call, so a caller may reorder or change it without affecting
        // other callers.
        return new EAccountSettingsItem[]{
                BALANCE,
                OFFERS,
                SERVICES,
                ORDERS
        };
    }

}
