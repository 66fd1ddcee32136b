/*
 * Maps the language codes found on tracks to a fixed set of languages. Each constant carries three
 * codes. find scans the constants in declaration order and returns the first with a matching code.
 * Where the T and B codes differ, as with German "deu" and "ger", either is accepted. UNKNOWN is
 * the fallback for anything unmatched, and UNDEFINED comes back only for "und".
 */
package tv.caldalin.android.smartplayer.exo.utils;

/**
 * Languages of audio and subtitle tracks with their ISO 639-1, ISO 639-2/T and ISO 639-2/B
 * codes; a track may name its language by any of the three.
 */
public enum Languages {
    ALBANIAN("sq", "sqi", "alb"),
    ARABIC("ar", "ara", "ara"),
    ARMENIAN("hy", "hye", "arm"),
    AZERBAIJANI("az", "aze", "aze"),
    BELARUSIAN("be", "bel", "bel"),
    BOSNIAN("bs", "bos", "bos"),
    BULGARIAN("bg", "bul", "bul"),
    CHINESE("zh", "zho", "chi"),
    CROATIAN("hr", "hrv", "hrv"),
    CZECH("cs", "ces", "cze"),
    DANISH("da", "dan", "dan"),
    DUTCH("nl", "nld", "dut"),
    ENGLISH("en", "eng", "eng"),
    ESTONIAN("et", "est", "est"),
    FINNISH("fi", "fin", "fin"),
    FRENCH("fr", "fra", "fre"),
    GEORGIAN("ka", "kat", "geo"),
    GERMAN("de", "deu", "ger"),
    GREEK("el", "ell", "gre"),
    HEBREW("he", "heb", "heb"),
    HINDI("hi", "hin", "hin"),
    HUNGARIAN("hu", "hun", "hun"),
    ITALIAN("it", "ita", "ita"),
    JAPANESE("ja", "jpn", "jpn"),
    KAZAKH("kk", "kaz", "kaz"),
    KOREAN("ko", "kor", "kor"),
    LATVIAN("lv", "lav", "lav"),
    LITHUANIAN("lt", "lit", "lit"),
    MACEDONIAN("mk", "mkd", "mac"),
    NORWEGIAN("no", "nor", "nor"),
    POLISH("pl", "pol", "pol"),
    PORTUGUESE("pt", "por", "por"),
    ROMANIAN("ro", "ron", "rum"),
    RUSSIAN("ru", "rus", "rus"),
    SERBIAN("sr", "srp", "srp"),
    SLOVAK("sk", "slk", "slo"),
    SLOVENIAN("sl", "slv", "slv"),
    SPANISH("es", "spa", "spa"),
    SWEDISH("sv", "swe", "swe"),
    TURKISH("tr", "tur", "tur"),
    UKRAINIAN("uk", "ukr", "ukr"),
    UZBEK("uz", "uzb", "uzb"),
    /** A language named by a code not in this list. */
    UNKNOWN("unk", "unk", "unk"),
    /** ISO 639-2 "undetermined". */
    UNDEFINED("und", "und", "und");

    /**
     * These fields are public and final, so a caller reads whichever form it needs; for example,
     * GERMAN.iso639_2b is "ger".
     */
    public final String iso639_1;
    public final String iso639_2t;
    public final String iso639_2b;

    Languages(String iso639_1, String iso639_2t, String iso639_2b) {
        this.iso639_1 = iso639_1;
        this.iso639_2t = iso639_2t;
        this.iso639_2b = iso639_2b;
    }

    /** Finds the language by any of its codes, ignoring case; UNKNOWN when none matches. */
    public static Languages find(String code) {
        // A null code skips the loop and gives UNKNOWN, never null.
        if (code != null) {
            for (Languages language : values()) {
                // Case is ignored but nothing is trimmed or split. "EN" and "eng" give ENGLISH,
                // while " en" or a region-tagged code such as "pt-BR" gives UNKNOWN.
                if (language.iso639_1.equalsIgnoreCase(code)
                        || language.iso639_2t.equalsIgnoreCase(code)
                        || language.iso639_2b.equalsIgnoreCase(code)) {
                    return language;
                }
            }
        }
        return UNKNOWN;
    }
}
