package com.google.android.exoplayer2.text.teletext;

import java.text.Normalizer;

/**
 * Byte decoding (odd parity, Hamming 8/4, Hamming 24/18) and character mapping for teletext
 * carried in DVB (ETSI EN 300 472), whose bytes come with their bit order reversed.
 */
public final class TeletextUtil {

    /** G0 positions that the national option subsets replace. */
    private static final char[] NATIONAL_POSITIONS = {
            0x23, 0x24, 0x40, 0x5B, 0x5C, 0x5D, 0x5E, 0x5F, 0x60, 0x7B, 0x7C, 0x7D, 0x7E
    };

    /**
     * National option subsets in the order the decoder numbers them: 0 English, 1 French,
     * 2 Swedish/Finnish/Hungarian, 3 Czech/Slovak, 4 German, 5 Spanish/Portuguese, 6 Italian,
     * 7 Romanian, 8 Lettish/Lithuanian, 9 Polish, 10 Serbian/Croatian/Slovenian, 11 Estonian,
     * 12 Turkish.
     */
    private static final String[] NATIONAL_SUBSETS = {
            "£$@←½→↑#―¼‖¾÷",
            "éïàëêùî#èâôûç",
            "#¤ÉÄÖÅÜ_éäöåü",
            "#ůčťžýířéáěúš",
            "#$§ÄÖÜ^_°äöüß",
            "ç$¡áéíóú¿üñèà",
            "£$é°ç→↑#ùàòèì",
            "#¤ŢÂŞĂÎıţâşăî",
            "#$ŠėęŽčūšąųžį",
            "#ńĄŻŚŁćóężśłź",
            "#ËČĆŽĐŠëčćžđš",
            "#õŠÄÖŽÜÕšäöžü",
            "₺ğİŞÖÇÜĞışöçü"
    };

    /** Cyrillic G0 (Russian) for 0x40 to 0x7E. */
    private static final String CYRILLIC =
            "ЮАБЦДЕФГХИЙКЛМНОПЯРСТУЖВЬЫЗШЭЩЧЪ" + "юабцдефгхийклмнопярстужвьызшэщч";

    /** Combining marks for the diacritics 1 to 15 of the G2 column 4 (0 is no mark). */
    private static final char[] DIACRITICS = {
            0, '\u0300', '\u0301', '\u0302', '\u0303', '\u0304', '\u0306', '\u0307', '\u0308',
            '\u0323', '\u030A', '\u0327', '\u0332', '\u030B', '\u0328', '\u030C'
    };

    /** Latin G2 supplementary set from 0x20 to 0x7F; 0 where there is no single character. */
    private static final String G2_LATIN =
            " ¡¢£$¥#§¤‘“«←↑→↓°±²³×µ¶·÷’”»¼½¾¿"
                    + " \u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
                    + "―¹®©™♪₠‰α\u0000\u0000\u0000⅛⅜⅝⅞"
                    + "ΩÆĐªĦ\u0000ĲĿŁØŒºÞŦŊŉ"
                    + "ĸæđðħıĳŀłøœßþŧŋ■";

    private static final int[] HAMMING_8_4 = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            HAMMING_8_4[i] = -1;
        }
        for (int d = 0; d < 16; d++) {
            int code = encodeHamming84(d);
            HAMMING_8_4[code] = d;
            // A single wrong bit is corrected.
            for (int bit = 0; bit < 8; bit++) {
                HAMMING_8_4[code ^ (1 << bit)] = d;
            }
        }
    }

    private TeletextUtil() {
    }

    /** Returns the 4 data bits of a Hamming 8/4 byte, or -1 if it can't be corrected. */
    public static int decodeByteHamming84(int value) {
        return HAMMING_8_4[reverseBits(value)];
    }

    /**
     * Returns the 18 data bits of a Hamming 24/18 triplet (first byte first), or -1 if it can't
     * be corrected.
     */
    public static int decodeTripleHamming2418(byte b0, byte b1, byte b2) {
        int bits = reverseBits(b0) | (reverseBits(b1) << 8) | (reverseBits(b2) << 16);
        int syndrome = 0;
        for (int k = 0; k < 5; k++) {
            int parity = 0;
            for (int position = 1; position <= 23; position++) {
                if ((position & (1 << k)) != 0) {
                    parity ^= (bits >> (position - 1)) & 1;
                }
            }
            // Each test must give odd parity.
            if (parity == 0) {
                syndrome |= 1 << k;
            }
        }
        boolean overallOdd = Integer.bitCount(bits) % 2 == 1;
        if (syndrome != 0) {
            if (overallOdd || syndrome > 23) {
                // Two wrong bits can't be corrected.
                return -1;
            }
            bits ^= 1 << (syndrome - 1);
        }
        return ((bits >> 2) & 0x1)
                | ((bits >> 3) & 0xE)
                | ((bits >> 4) & 0x7F0)
                | ((bits >> 5) & 0x3F800);
    }

    /** Returns the 7 data bits of an odd parity byte, or -1 on a parity error. */
    public static int decodeByteOddParity(int value) {
        int bits = reverseBits(value);
        return Integer.bitCount(bits) % 2 == 1 ? bits & 0x7F : -1;
    }

    /**
     * Returns the character a packet X/26 enhancement places: mode 0x0F takes a G2 character,
     * modes 0x10 to 0x1F a G0 character with the diacritic (mode - 0x10). Returns '\0' where
     * nothing is placed.
     */
    public static char getDiacrChar(char code, int desTable, int langSet) {
        if (code < 0x20 || code > 0x7F) {
            return '\0';
        }
        if (desTable == 0x0F) {
            return langSet == 0 ? G2_LATIN.charAt(code - 0x20) : '\0';
        }
        if (desTable < 0x10) {
            return '\0';
        }
        char base = getMappedChar(code, langSet, 0);
        char mark = DIACRITICS[desTable - 0x10];
        if (mark == 0) {
            return base;
        }
        String composed = Normalizer.normalize(new String(new char[] {base, mark}),
                Normalizer.Form.NFC);
        return composed.length() == 1 ? composed.charAt(0) : base;
    }

    /** Maps a G0 code to its character in the character set and national option subset. */
    public static char getMappedChar(char character, int langSet, int langSubset) {
        if (character == 0x7F) {
            return '■';
        }
        if (langSet == 1) {
            if (character >= 0x40 && character < 0x7F) {
                return CYRILLIC.charAt(character - 0x40);
            }
            return character;
        }
        if (langSubset < 0 || langSubset >= NATIONAL_SUBSETS.length) {
            return character;
        }
        for (int i = 0; i < NATIONAL_POSITIONS.length; i++) {
            if (NATIONAL_POSITIONS[i] == character) {
                return NATIONAL_SUBSETS[langSubset].charAt(i);
            }
        }
        return character;
    }

    /** Hamming 8/4 code word of 4 data bits, bit 0 sent first. */
    static int encodeHamming84(int d) {
        int d1 = d & 1, d2 = (d >> 1) & 1, d3 = (d >> 2) & 1, d4 = (d >> 3) & 1;
        int p1 = 1 ^ d1 ^ d3 ^ d4;
        int p2 = 1 ^ d1 ^ d2 ^ d4;
        int p3 = 1 ^ d1 ^ d2 ^ d3;
        int p4 = 1 ^ p1 ^ d1 ^ p2 ^ d2 ^ p3 ^ d3 ^ d4;
        return p1 | (d1 << 1) | (p2 << 2) | (d2 << 3) | (p3 << 4) | (d3 << 5) | (p4 << 6) | (d4 << 7);
    }

    /** DVB carries each byte with its bits in reverse order. */
    static int reverseBits(int value) {
        return Integer.reverse(value & 0xFF) >>> 24;
    }
}
