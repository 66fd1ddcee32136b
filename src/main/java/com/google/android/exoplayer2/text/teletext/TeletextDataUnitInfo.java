package com.google.android.exoplayer2.text.teletext;

/**
 * Provides magazine number and line index
 */
public final class TeletextDataUnitInfo {

    public static final int HEADER_LINE = 0;
    public static final int EXTRA_LINE_26 = 26;

    public int magazineIdx;
    public int lineIdx;

    public static boolean populateHeader(int header, TeletextDataUnitInfo info) {
        int d0 = TeletextUtil.decodeByteHamming84((header >> 8) & 0xFF);
        int d1 = TeletextUtil.decodeByteHamming84(header & 0xFF);

        // A negative decode result means the byte could not be decoded, and info is then left
        // unchanged.
        if (d0 < 0 || d1 < 0) {
            return false;
        }

        header = d0 | (d1 << 4);
        info.setValues(header & 7, header >> 3);
        return true;
    }

    private void setValues(int magazineIdx, int lineIdx) {
        this.magazineIdx = magazineIdx;
        this.lineIdx = lineIdx;
    }

}
