/*
 * Immutable pair fixed at construction, so a new size means a new instance. Nothing checks the
 * values, so zero or negative numbers are kept as given.
 */
package tv.caldalin.android.smartplayer.utils;

/**
 * Width/height pair in pixels; also carries touch coordinates (x as width, y as height).
 */
public class IntSizeUtils
{
    private final int width;
    private final int height;

    public IntSizeUtils(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
