/*
 * Mutable pair of public float fields; the animation code also returns x and y scale factors and
 * pivot fractions in it, not only sizes.
 */
package tv.caldalin.android.smartplayer.utils;

public class FloatSizeUtils
{
    public float width;
    public float height;

    public FloatSizeUtils(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public FloatSizeUtils(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public FloatSizeUtils()
    {

    }
}
