/*
 * Holds the rendered state of one teletext cell: the character plus its size, foreground and
 * background colour codes and box flag. Instances are mutable and reused, and reset returns one to
 * a white-on-black, normal-size space.
 */
package com.google.android.exoplayer2.text.teletext;

/**
 * Describes a single teletext character within display buffer plot
 */
final class TeletextChar {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_DOUBLED_WIDTH = 1;
    public static final int SIZE_DOUBLED_HEIGHT = 2;
    public static final int SIZE_DOUBLED_BOTH = 3;

    public static final int COLOR_BLACK = 0;
    public static final int COLOR_RED = 1;
    public static final int COLOR_GREEN = 2;
    public static final int COLOR_YELLOW = 3;
    public static final int COLOR_BLUE = 4;
    public static final int COLOR_MAGENTA = 5;
    public static final int COLOR_CYAN = 6;
    public static final int COLOR_WHITE = 7;

    public static final char SPACE_CHAR = ' ';

    public char character;
    public int size;
    public int backgroundColor;
    public int foregroundColor;
    public boolean isBoxed;

    public TeletextChar() {
        reset();
    }

    /**
     * Restores the blank-cell defaults; it is used on construction, on whole-page clears and on
     * single-row clears.
     */
    public void reset() {
        character = SPACE_CHAR;
        size = SIZE_NORMAL;
        backgroundColor = COLOR_BLACK;
        foregroundColor = COLOR_WHITE;
        isBoxed = false;
    }

}
