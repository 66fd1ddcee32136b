/*
 * Lists the sections of the favourites screen, each with a title string resource and a mutable
 * item count, and chooses which sections each app variant shows and in what order. Enum constants
 * are single shared instances, so a count set anywhere is the count every caller reads afterwards.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public enum EFavoriteItem {
    CHANNELS(R.string.fv_channels),
    MOVIES(R.string.fv_movies),
    PAYS(R.string.fv_pays),
    NOTIFICATIONS(R.string.fv_notifications),
    MESSAGES(R.string.settings_act_messages),
    RECORDS(R.string.fv_records),
    SERVICES(R.string.settings_act_services);

    /**
     * Starts at zero and changes only through setCount; nothing here resets it.
     */
    int count = 0;

    int name;

    EFavoriteItem(int name) {
        this.name = name;
    }

    public int getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Возвращает список разделов в избранном для выбранного заказчика
     *
     * @return Список разделов в избранном
     */
    public static EFavoriteItem[] getFavoritesByVariant(EAppVariant variant) {
        // ZALA and MOYO_NEW get their own lists, and every other variant, whether named here or
        // not, gets the Lime list of five sections; a null variant throws NullPointerException.
        switch (variant) {
            case ZALA:
                return getZalaValues();
            case MOYO_NEW:
                return getMoyoValues();
            case LIME:
            case ALTEOX:
            case BALTCOM:
            case CASPEL:
            case NEJ:
            case PRIME_TEL:
            case OPTIMA:
            case MAGTICOM:
            case BEANFIELD:
            case STARNET:
            case MEDIANET:
            case LIFE_FIBRA:
            case LP_NET:
            case POST_LTD:
            case CITTA:
            case ALTIMA:
            case TELECAB:
            case TRING:
            case PLAYME:
            case TCA:
            case BALTICUM:
            default:
                return getLimeValues();
        }
    }

    private static EFavoriteItem[] getDefaultValues() {
        return new EFavoriteItem[]{
                CHANNELS
        };
    }

    private static EFavoriteItem[] getMoyoValues() {
        // Builds a new array on each call, in the order callers receive it.
        return new EFavoriteItem[]{
                MESSAGES,
                CHANNELS,
                SERVICES
        };
    }

    private static EFavoriteItem[] getZalaValues() {
        // Matches the Lime list except that MOVIES is missing.
        return new EFavoriteItem[]{
                CHANNELS,
                PAYS,
                NOTIFICATIONS,
                RECORDS
        };
    }


    private static EFavoriteItem[] getLimeValues() {
        return new EFavoriteItem[]{
                CHANNELS,
                MOVIES,
                PAYS,
                NOTIFICATIONS,
                RECORDS
        };
    }

    public static boolean isShowFavouriteChannelsByVariant(EAppVariant variant) {
        // Every branch returns true, so the result is true for each variant; only a null variant
        // differs, and it throws NullPointerException.
        switch (variant) {
            case MOYO_NEW:
            case ZALA:
                return true;
            case LIME:
            case BALTCOM:
            case CASPEL:
            case NEJ:
            case PRIME_TEL:
            case OPTIMA:
            case MAGTICOM:
            case BEANFIELD:
            case STARNET:
            case MEDIANET:
            case LIFE_FIBRA:
            case LP_NET:
            case POST_LTD:
            case CITTA:
            case ALTIMA:
            case TELECAB:
            case TRING:
            case PLAYME:
            case TCA:
            case BALTICUM:
            case ALTEOX:
            default:
                return true;
        }
    }
}
