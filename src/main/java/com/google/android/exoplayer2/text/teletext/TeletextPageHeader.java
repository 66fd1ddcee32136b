/*
 * Decodes the eight bytes that follow a header packet's address into the page number, subpage
 * number, control flags and character subset. The nibbles are packed into one flag word, so each
 * flag sits at a fixed bit, and are then copied out through setValues. Any undecodable byte makes
 * the whole header fail, leaving out unchanged.
 */
package com.google.android.exoplayer2.text.teletext;

import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Provides details on how to display current page
 */
public final class TeletextPageHeader {

    public int magazineIdx;
    public int pageIdx;
    public int subpageIdx;
    public boolean isErase;
    public boolean isNewsFlash;
    public boolean isSubtitle;
    public boolean needSuppressHeader;
    public boolean needInhibitDisplay;
    public boolean isMagazineSerial;
    public int characterSubset;

    public static boolean populateHeader(int magazine, ParsableByteArray data,
                                         TeletextPageHeader out) {
        // On failure after these reads, the stream is left mid-header, and the decoder then
        // abandons the block.
        int d0 = TeletextUtil.decodeByteHamming84(data.readUnsignedByte());
        int d1 = TeletextUtil.decodeByteHamming84(data.readUnsignedByte());

        if (d0 < 0 || d1 < 0) {
            return false;
        }

        // Builds the page number from the units and tens nibbles, so 3 and 2 give 0x23.
        int pageIdx = d0 | (d1 << 4);
        d0 = TeletextUtil.decodeByteHamming84(data.readUnsignedByte());
        d1 = TeletextUtil.decodeByteHamming84(data.readUnsignedByte());
        int d2 = TeletextUtil.decodeByteHamming84(data.readUnsignedByte());
        int d3 = TeletextUtil.decodeByteHamming84(data.readUnsignedByte());
        int flags = TeletextUtil.decodeByteHamming84(data.readUnsignedByte());
        int charSubset = TeletextUtil.decodeByteHamming84(data.readUnsignedByte());

        if (d0 < 0 || d1 < 0 || d2 < 0 || d3 < 0 || flags < 0 || charSubset < 0) {
            return false;
        }

        // The subcode uses all of d0 and d2 but only 3 bits of d1 and 2 bits of d3; their other
        // bits carry flags.
        int subpageIdx = d0 | ((d1 & 7) << 4) | (d2 << 8) | ((d3 & 3) << 12);
        // Flag word layout: bit 4 comes from d1 bit 3, bits 5–6 from d3 bits 2–3, bits 7–10 from
        // the flags nibble and bits 11–14 from the subset nibble. For example, d3 = 8 sets bit 6,
        // which is isSubtitle.
        flags <<= 7;
        flags |= (d3 & 0xC) << 3;
        flags |= (d1 & 8) != 0 ? 1 << 4 : 0;
        flags |= charSubset << 11;

        // Bit 11 is the subset nibble's lowest bit, and characterSubset takes the nibble's upper
        // three bits (bits 12–14).
        out.setValues(magazine, pageIdx, subpageIdx, (flags >> 4 & 1) != 0,
                (flags >> 5 & 1) != 0, (flags >> 6 & 1) != 0, (flags >> 7 & 1) != 0,
                (flags >> 10 & 1) != 0, (flags >> 11 & 1) != 0, flags >> 12 & 7
        );
        return true;
    }

    private void setValues(int magazineIdx, int pageIdx, int subpageIdx, boolean isErase,
                           boolean isNewsFlash, boolean isSubtitle, boolean needSuppressHeader,
                           boolean needInhibitDisplay, boolean isMagazineSerial, int charSubset) {
        this.magazineIdx = magazineIdx;
        this.pageIdx = pageIdx;
        this.subpageIdx = subpageIdx;
        this.isErase = isErase;
        this.isNewsFlash = isNewsFlash;
        this.isSubtitle = isSubtitle;
        this.needSuppressHeader = needSuppressHeader;
        this.needInhibitDisplay = needInhibitDisplay;
        this.isMagazineSerial = isMagazineSerial;
        this.characterSubset = charSubset;
    }

}
