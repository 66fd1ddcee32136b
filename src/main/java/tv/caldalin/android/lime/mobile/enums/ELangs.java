/*
 * Lists the interface languages, each with a string resource for its label, a Locale and a short
 * code name, and gives each app variant its own ordered list of languages. getLangsByVariant
 * dispatches on the variant to a private method that builds a new array. getLangByName turns an
 * enum constant name into its code name. The code name can be changed through setName, and since
 * constants are shared, that change reaches every caller and every later getLangByName lookup.
 */
package tv.caldalin.android.lime.mobile.enums;

import java.util.Locale;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public enum ELangs {
    RU(R.string.lang_ru, new Locale("ru"), "RUS"),
    EN(R.string.lang_en, new Locale("en"), "ENG"),
    DE(R.string.lang_de, new Locale("de"), "DE"),
    BY(R.string.lang_by, new Locale("zu"), "BEL"),
    LV(R.string.lang_lv, new Locale("lv"), "LV"),
    AZ(R.string.lang_az, new Locale("az"), "AZ"),
    CS(R.string.lang_cs, new Locale("cs"), "CS"),
    EL(R.string.lang_el, new Locale("el"), "EL"),
    HR(R.string.lang_hr, new Locale("hr"), "HR"),
    KA(R.string.lang_ge, new Locale("ka"), "KA"),
    RO(R.string.lang_ro, new Locale("ro"), "RO"),
    PT(R.string.lang_pt, new Locale("pt"), "PT"),
    SQ(R.string.lang_sq, new Locale("sq"), "SQ"),
    FR(R.string.lang_fr, new Locale("fr"), "FR"),
    ES(R.string.lang_es, new Locale("es"), "ES"),
    LT(R.string.lang_lt, new Locale("lt"), "LT");

    private int mStrResId;
    private Locale mLocale;
    /**
     * Short code such as "RUS" or "BEL"; unlike the other two fields, it can change after
     * construction.
     */
    private String mName;

    ELangs(int strResId, Locale locale, String name) {
        mStrResId = strResId;
        mLocale = locale;
        mName = name;
    }

    /**
     * Matches the argument against enum constant names, not against code names, ignoring case, and
     * returns the code name. For example, "ru" gives "RUS" and "by" gives "BEL", while "RUS"
     * matches no constant and gives null; a null argument also gives null, because
     * equalsIgnoreCase(null) is false.
     */
    public static String getLangByName(String name) {
        for (int i = 0; i < ELangs.values().length; i++) {
            if (ELangs.values()[i].name().equalsIgnoreCase(name))
                return ELangs.values()[i].getName();
        }
        return null;
    }

    public String getName() {
        return mName;
    }

    /**
     * Changes this constant's code for the whole process, so getLangByName returns the new value
     * from then on.
     */
    public void setName(String name) {
        mName = name;
    }

    public int getStrResId() {
        return mStrResId;
    }

    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Возвращает список языков приложения для выбранного заказчика
     *
     * @return Список языков
     */
    public static ELangs[] getLangsByVariant(EAppVariant variant) {
        // Each listed variant has its own list. A variant missing from the switch, MOYO_NEW among
        // them, falls to default and gets the Zala list of RU, BY and EN. A null variant throws
        // NullPointerException.
        switch (variant) {
            case ZALA:
                return getZalaValues();
            case LIME:
                return getLimeValues();
            case BALTCOM:
                return getBaltcomValues();
            case CASPEL:
                return getCaspelValues();
            case NEJ:
                return getNejValues();
            case PRIME_TEL:
                return getPrimeTelValues();
            case OPTIMA:
                return getOptimaValues();
            case MAGTICOM:
                return getMagticomValues();
            case BEANFIELD:
                return getBeanfieldValues();
            case STARNET:
                return getStarnetValues();
            case MEDIANET:
                return getMedianetValues();
            case LIFE_FIBRA:
                return getLifeFibraValues();
            case LP_NET:
                return getLPNetValues();
            case POST_LTD:
                return getPostLTDValues();
            case CITTA:
                return getCittaValues();
            case ALTIMA:
                return getAltimaValues();
            case TELECAB:
                return getTelecabValues();
            case TRING:
                return getTringValues();
            case PLAYME:
                return getPlaymeValues();
            case TCA:
                return getTcaValues();
            case BALTICUM:
                return getBalticumValues();
            case ALTEOX:
                return getAlteoxValues();
            default:
                return getZalaValues();
        }
    }

    private static ELangs[] getMoyoValues() {
        return new ELangs[]{
                RU
        };
    }

    private static ELangs[] getZalaValues() {
        // Also serves as the default list for variants that getLangsByVariant does not name.
        return new ELangs[]{
                RU,
                BY,
                EN
        };
    }

    private static ELangs[] getLimeValues() {
        // English only, the same as the Medianet, Citta and Tca lists.
        return new ELangs[]{
                EN
        };
    }

    private static ELangs[] getBaltcomValues() {
        // Callers receive the languages in the order written here, so Baltcom lists LV first,
        // unlike most variants, which start with EN.
        return new ELangs[]{
                LV,
                RU,
                EN
        };
    }

    private static ELangs[] getCaspelValues() {
        return new ELangs[]{
                RU,
                EN,
                AZ
        };
    }

    private static ELangs[] getNejValues() {
        return new ELangs[]{
                CS,
                EN
        };
    }

    private static ELangs[] getPrimeTelValues() {
        return new ELangs[]{
                RU,
                EN,
                EL
        };
    }

    private static ELangs[] getOptimaValues() {
        return new ELangs[]{
                EN,
                HR
        };
    }

    private static ELangs[] getMagticomValues() {
        return new ELangs[]{
                RU,
                EN,
                KA
        };
    }

    private static ELangs[] getBeanfieldValues() {
        return new ELangs[]{
                EN,
                FR
        };
    }

    private static ELangs[] getStarnetValues() {
        // Starnet also leads with its local language, RO, ahead of EN and RU.
        return new ELangs[]{
                RO,
                EN,
                RU
        };
    }

    private static ELangs[] getMedianetValues() {
        return new ELangs[]{
                EN
        };
    }

    private static ELangs[] getLifeFibraValues() {
        return new ELangs[]{
                EN,
                PT
        };
    }

    private static ELangs[] getLPNetValues() {
        return new ELangs[]{
                EN,
                PT
        };
    }

    private static ELangs[] getPostLTDValues() {
        return new ELangs[]{
                EN,
                RU
        };
    }

    private static ELangs[] getCittaValues() {
        return new ELangs[]{
                EN
        };
    }

    private static ELangs[] getAltimaValues() {
        return new ELangs[]{
                EN,
                FR
        };
    }

    private static ELangs[] getTelecabValues() {
        return new ELangs[]{
                EN,
                PT
        };
    }

    private static ELangs[] getTringValues() {
        return new ELangs[]{
                EN,
                SQ
        };
    }

    private static ELangs[] getPlaymeValues() {
        return new ELangs[]{
                EN,
                ES
        };
    }

    private static ELangs[] getTcaValues() {
        return new ELangs[]{
                EN
        };
    }

    private static ELangs[] getBalticumValues() {
        // Balticum keeps EN first, then LT, then RU.
        return new ELangs[]{
                EN,
                LT,
                RU
        };
    }

    private static ELangs[] getAlteoxValues() {
        // Builds a new array on each call, like every list method here, so callers may change the
        // result without affecting each other.
        return new ELangs[]{
                EN,
                DE
        };
    }
}
