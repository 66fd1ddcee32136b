/*
 * Builds a 40×25 teletext page from raw packet characters and renders it into a grid of styled
 * cells. The decoder clears the page, sets the header, fills rows with setChar and queues X/26
 * packets through getExtraLines26Buffer. render then applies those packets as character overrides
 * and walks each row left to right, treating codes below 32 as spacing attributes. The attributes
 * in effect live in the shared proto cell and in per-row flags, so the cells of a row must be
 * processed in order. Rendered cells are read back with getRenderedChar.
 */
package com.google.android.exoplayer2.text.teletext;

import java.util.Arrays;

/**
 * Pages are used as an abstraction to render themselves over the display buffer plot
 * using TeletextCharacters
 */
final class TeletextPage {

    /**
     * Used both as the bit that applySpaceAttributes returns for double-height codes and as the
     * number of top rows skipped when the header row is suppressed.
     */
    private final static int SKIP_ROW = 1;
    private final static char MOSAIC_CONTIGUOUS_OFFSET = '\uE680'; // Unicode contiguous mosaic character offset
    private final static char MOSAIC_SEPARATED_OFFSET = '\uE6A0'; // Unicode separated mosaic character offset
    private final static int EXTRA_LINES_26_MAX = 16; // Maximum number of allowed X/26 packets

    public static final int FRAME_WIDTH = 40;
    public static final int FRAME_HEIGHT = 25;

    /**
     * Holds the raw characters as received, row-major with index row * 40 + column; plot holds the
     * rendered result at the same indices.
     */
    private final char[] data;
    private final TeletextChar[] plot;
    private final int langSet;
    private final int langSubset;
    /**
     * Holds the current attribute set, which is copied into each rendered cell; control codes
     * change it as a row is walked.
     */
    private final TeletextChar proto;
    /**
     * Holds raw X/26 payloads, allocated on first use and kept across clear(); only the first
     * extraLines26Count slots are applied.
     */
    private final byte[][] extraLines26;
    private TeletextPageHeader pageHeader;
    private boolean isMosaicMode;
    private boolean isMosaicContigous;
    private boolean isHoldMosaicMode;
    private boolean isConcealed;
    private boolean boxHasBegun;
    /**
     * Holds the colours chosen by codes before a box starts; the second start-box code copies them
     * into proto.
     */
    private int pendingForegroundColor;
    private int pendingBackgroundColor;
    /**
     * Holds the language set for the current row. It starts as langSet, and code 27 toggles it
     * between 0 and 1.
     */
    private int rowLangSet;
    /**
     * Holds the last mosaic glyph drawn, which is replayed in place of control codes while hold
     * mosaic is on.
     */
    private char heldMosaicChar;
    private int extraLines26Count;

    public TeletextPage(int langSet, int langSubset) {
        data = new char[FRAME_WIDTH * FRAME_HEIGHT];
        plot = new TeletextChar[data.length];

        for (int i = 0; i < plot.length; i++) {
            plot[i] = new TeletextChar();
        }

        extraLines26 = new byte[EXTRA_LINES_26_MAX][];
        this.langSet = langSet;
        this.langSubset = langSubset;
        proto = new TeletextChar();
    }

    public void setPageHeader(TeletextPageHeader pageHeader) {
        this.pageHeader = pageHeader;
    }

    /**
     * Prepares the page for a new data block. The header is dropped, so render draws nothing until
     * setPageHeader is called again.
     */
    public void clear() {
        pageHeader = null;
        extraLines26Count = 0;

        Arrays.fill(data, TeletextChar.SPACE_CHAR);

        for (TeletextChar p : plot) {
            p.reset();
        }
    }

    /**
     * Blanks both the raw and the rendered cells of one row; for example, row 2 covers indices 80
     * to 119.
     */
    public void clearRow(int idx) {
        idx *= FRAME_WIDTH;
        int limit = idx + FRAME_WIDTH;
        Arrays.fill(data, idx, limit, TeletextChar.SPACE_CHAR);

        for (int i = idx; i < limit; i++) {
            plot[i].reset();
        }
    }

    public void setChar(int row, int column, char character) {
        data[row * FRAME_WIDTH + column] = character;
    }

    /**
     * Returns a 40-byte buffer for the caller to fill with one X/26 packet.
     */
    public byte[] getExtraLines26Buffer() {
        // Once all slots are used, the first slot keeps being overwritten
        int idx = extraLines26Count;

        // The count stops at 16 here, so every slot still takes part in applyExtraLines26.
        if (idx == extraLines26.length) {
            idx = 0;
        } else {
            extraLines26Count = idx + 1;
        }

        if (extraLines26[idx] == null) {
            extraLines26[idx] = new byte[FRAME_WIDTH];
        }

        return extraLines26[idx];
    }

    /**
     * X/26 overrides are written into data before any row is rendered, so they pass through the
     * same attribute handling as ordinary characters.
     */
    public void render() {
        if (pageHeader == null) {
            return;
        }

        applyExtraLines26();

        boolean isNewsOrSubtitle = pageHeader.isSubtitle || pageHeader.isNewsFlash;

        // After a double-height code, renderRow returns row + 1, and the loop's own increment then
        // skips the following row, which keeps whatever its cells held. A suppressed header makes
        // rendering start at row 1.
        for (int i = pageHeader.needSuppressHeader ? SKIP_ROW : 0; i < FRAME_HEIGHT; i++) {
            i = renderRow(i, isNewsOrSubtitle);
        }
    }

    /**
     * x is the row and y the column, matching the row-major layout.
     */
    public TeletextChar getRenderedChar(int x, int y) {
        return plot[x * FRAME_WIDTH + y];
    }

    private void applyExtraLines26() {
        for (int i = 0; i < extraLines26Count; i++) {
            applyExtraLine26(extraLines26[i]);
        }
    }

    /**
     * Reads 13 triplets from bytes 1 to 39; byte 0 is not read. Each good triplet gives 18 bits:
     * column in bits 0–5, table in bits 6–10 and code in bits 11–17.
     */
    private void applyExtraLine26(byte[] extraLine26) {
        // 0xFF marks that no row has been addressed yet, so character triplets before the first
        // row address are ignored.
        int row = 0xFF;

        for (int i = 1; i < FRAME_WIDTH; i += 3) {
            int f = TeletextUtil.decodeTripleHamming2418(
                    extraLine26[i], extraLine26[i + 1], extraLine26[i + 2]);

            if (f < 0) {
                continue;
            }

            int column = f & 0x3F;
            int desTable = (f >> 6) & 0x1F;
            int code = (f >> 11) & 0x7F;

            // A column value of 40 or more sets the row only when the table is 4; for example,
            // column 45 selects row 5. Other values of 40 or more are skipped.
            if (column >= 40) {
                if (desTable == 4) {
                    row = column - 40;
                }
            } else if (row != 0xFF) {
                // The code is combined with the table under the page's base language set. A NUL
                // result means no mapping, so the raw character stays.
                char mappedChar = TeletextUtil.getDiacrChar((char) code, desTable, langSet);

                if (mappedChar != '\0') {
                    setChar(row, column, mappedChar);
                }
            }
        }
    }

    /**
     * Renders one row and returns the index the caller continues from: row, or row + 1 once a
     * double-height code is seen. Each row starts alphanumeric, white on black, with contiguous
     * mosaics and hold off.
     */
    private int renderRow(int row, boolean isNewsOrSubtitle) {
        int idx = row * FRAME_WIDTH;
        isMosaicMode = false;
        isConcealed = false;
        isHoldMosaicMode = false;
        heldMosaicChar = TeletextChar.SPACE_CHAR;
        isMosaicContigous = true;
        pendingForegroundColor = TeletextChar.COLOR_WHITE;
        pendingBackgroundColor = TeletextChar.COLOR_BLACK;
        rowLangSet = langSet;

        boolean shouldSkip = false;
        boolean hasNonBlankChars = false;

        for (int i = idx, iLimit = idx + FRAME_WIDTH; i < iLimit; i++) {
            char originChar = data[i];
            TeletextChar plotChar = plot[i];

            // In double-width mode each glyph takes two cells: the cell after it is skipped and
            // left untouched. A glyph that would start in the last column becomes a normal-size
            // space. For example, after code 14 at column 5, column 6 is drawn and column 7 is
            // skipped.
            if ((proto.size == TeletextChar.SIZE_DOUBLED_WIDTH
                    || proto.size == TeletextChar.SIZE_DOUBLED_BOTH)) {
                if (shouldSkip) {
                    shouldSkip = false;
                    continue;
                }

                if (i == iLimit - 1) {
                    renderSpace(TeletextChar.SIZE_NORMAL, plotChar);
                    continue;
                } else {
                    shouldSkip = true;
                }
            }

            // Codes below 32 are spacing attributes, and only the SKIP_ROW bit of their result is
            // kept.
            if (originChar < 32) {
                hasNonBlankChars |= (applySpaceAttributes(originChar, isNewsOrSubtitle, plotChar)
                        & SKIP_ROW) != 0;
            } else if ((isNewsOrSubtitle && !proto.isBoxed) || isConcealed) {
                renderSpace(plotChar);
            } else {
                renderChar(originChar, plotChar);
            }
        }

        return hasNonBlankChars ? row + 1 : row;
    }

    private void renderCharDirect(char character, int size, TeletextChar plotChar) {
        plotChar.character = character;
        plotChar.size = size;
        plotChar.backgroundColor = proto.backgroundColor;
        plotChar.foregroundColor = proto.foregroundColor;
        plotChar.isBoxed = proto.isBoxed;
    }

    private void renderChar(char character, int size, TeletextChar plotChar) {
        int mappedChar = character;

        // Mosaic mode maps 0x21–0x3F and 0x60–0x7F by their offset from 0x20; for example, 0x21
        // becomes U+E681 when contiguous or U+E6A1 when separated. The result is remembered for
        // hold mosaic, and other characters pass through. Outside mosaic mode, the character goes
        // through the row's language set and the page subset.
        if (isMosaicMode) {
            if ((character > 0x20 && character <= 0x3F)
                    || (character >= 0x60 && character <= 0x7F)) {
                mappedChar = isMosaicContigous ? MOSAIC_CONTIGUOUS_OFFSET : MOSAIC_SEPARATED_OFFSET;
                mappedChar += character - 0x20;
                heldMosaicChar = (char) mappedChar;
            }
        } else {
            mappedChar = TeletextUtil.getMappedChar(character, rowLangSet, langSubset);
        }

        renderCharDirect((char) mappedChar, size, plotChar);
    }

    private void renderChar(char character, TeletextChar plotChar) {
        renderChar(character, proto.size, plotChar);
    }

    private void renderSpace(int size, TeletextChar plotChar) {
        renderCharDirect(TeletextChar.SPACE_CHAR, size, plotChar);
    }

    private void renderSpace(TeletextChar plotChar) {
        renderSpace(proto.size, plotChar);
    }

    /**
     * Applies one control code (0–31) to the row state and usually draws its cell as a space. It
     * returns SKIP_ROW for the double-height codes 13 and 15, and 0 otherwise.
     */
    private int applySpaceAttributes(char character, boolean isNewsOrSubtitle, TeletextChar plotChar) {
        if (character < 8) {
            // Colour changes reach proto only on ordinary pages or once a box has begun; the
            // pending colour is kept either way for a later box start.
            boolean updateProto = !isNewsOrSubtitle || boxHasBegun;
            isMosaicMode = false;
            heldMosaicChar = TeletextChar.SPACE_CHAR;
            isConcealed = false;
            // The code itself is the colour value, so 1 gives COLOR_RED.
            pendingForegroundColor = character;

            if (updateProto) {
                proto.foregroundColor = character;
            }
        } else if (character < 10) {
            renderSpace(plotChar);
        } else if (character == 10) {
            if (!isConcealed) {
                boxHasBegun = false;
                proto.isBoxed = false;
            }

            renderSpace(plotChar);
        } else if (character == 11) {
            renderSpace(plotChar);

            // A box needs two start-box codes: the first only sets boxHasBegun, and the second
            // turns on isBoxed and applies the pending colours.
            if (!isConcealed) {
                if (!boxHasBegun) {
                    boxHasBegun = true;
                } else {
                    proto.isBoxed = true;
                    proto.foregroundColor = pendingForegroundColor;
                    proto.backgroundColor = pendingBackgroundColor;
                }
            }
        } else if (character == 12) {
            if (!isConcealed) {
                proto.size = TeletextChar.SIZE_NORMAL;
            }

            renderSpace(plotChar);
        } else if (character == 13) {
            renderSpace(plotChar);

            if (!isConcealed) {
                proto.size = TeletextChar.SIZE_DOUBLED_HEIGHT;
            }

            // Double height also covers the next row, so the caller skips that row.
            return SKIP_ROW;
        } else if (character == 14) {
            renderSpace(plotChar);

            if (!isConcealed) {
                proto.size = TeletextChar.SIZE_DOUBLED_WIDTH;
            }
        } else if (character == 15) {
            renderSpace(plotChar);

            if (!isConcealed) {
                proto.size = TeletextChar.SIZE_DOUBLED_BOTH;
            }

            return SKIP_ROW;
        } else if (character < 24) {
            // Codes 16–23 enter mosaic mode with foreground code − 16, so 0x12 gives COLOR_GREEN.
            // The cell shows the held glyph only if mosaic mode and hold were both already on.
            if (isNewsOrSubtitle && !boxHasBegun) {
                // Display space instead of mosaic control
                renderSpace(plotChar);
            } else {
                isConcealed = false;
                pendingForegroundColor = character - 0x10;

                renderCharDirect(isMosaicMode && isHoldMosaicMode
                                ? heldMosaicChar : TeletextChar.SPACE_CHAR,
                        proto.size,
                        plotChar);
                isMosaicMode = true;
                proto.foregroundColor = pendingForegroundColor;
            }
        } else if (character == 24) {
            // Concealment stays on for the rest of the row unless a colour code clears it. While
            // it is on, printable characters render as spaces and most attribute codes are
            // ignored.
            isConcealed = true;
            renderSpace(plotChar);
        } else if (character == 25) {
            renderSpace(plotChar);

            if (!isConcealed) {
                isMosaicContigous = true;
            }
        } else if (character == 26) {
            renderSpace(plotChar);

            if (!isConcealed) {
                isMosaicContigous = false;
            }
        } else if (character == 27) {
            // Toggle between the two primary language sets
            if (rowLangSet == 0) {
                rowLangSet = 1;
            } else if (rowLangSet == 1) {
                rowLangSet = 0;
            }
        } else if (character == 28) {
            if (!isConcealed) {
                boolean updateProto = !isNewsOrSubtitle || boxHasBegun;
                pendingBackgroundColor = TeletextChar.COLOR_BLACK;

                if (updateProto) {
                    proto.backgroundColor = TeletextChar.COLOR_BLACK;
                }
            }

            renderSpace(plotChar);
        } else if (character == 29) {
            if (!isConcealed) {
                boolean updateProto = !isNewsOrSubtitle || boxHasBegun;
                // The new background takes the latest pending foreground, so code 3 followed by 29
                // gives a yellow background.
                int bgColor = pendingBackgroundColor = pendingForegroundColor;

                if (updateProto) {
                    proto.backgroundColor = bgColor;
                }
            }

            renderSpace(plotChar);
        } else if (character == 30) {
            // Hold is ignored while concealed or outside a box on news and subtitle pages.
            // Otherwise the cell repeats the held glyph if mosaic mode is on.
            boolean skipping = isConcealed || (isNewsOrSubtitle && !boxHasBegun);
            char charToPlot = TeletextChar.SPACE_CHAR;

            if (!skipping && isMosaicMode) {
                charToPlot = heldMosaicChar;
            }

            if (!skipping) {
                isHoldMosaicMode = true;
            }

            renderCharDirect(charToPlot, proto.size, plotChar);
        } else if (character == 31) {
            // The cell can still show the held glyph, because hold is tested before it is turned
            // off.
            boolean skipping = isConcealed || (isNewsOrSubtitle && !boxHasBegun);
            char charToPlot = TeletextChar.SPACE_CHAR;

            if (!skipping && isMosaicMode && isHoldMosaicMode) {
                charToPlot = heldMosaicChar;
            }

            if (!skipping) {
                isHoldMosaicMode = false;
            }

            renderCharDirect(charToPlot, proto.size, plotChar);
        } else {
            // Unknown character
            renderSpace(plotChar);
        }

        return 0;
    }

}
