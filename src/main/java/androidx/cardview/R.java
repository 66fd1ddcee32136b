package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
     * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
     * This may also be a reference to a resource (in the form
     * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
     * theme attribute (in the form
     * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:cardBackgroundColor
     */
    public static final int cardBackgroundColor = 0x7f03007a;

    /**
     * <p>May be a dimension value, which is a floating point number appended with a
     * unit such as <code>"<code><i>14.5</i>sp</code>"</code>.
     * Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:cardCornerRadius
     */
    public static final int cardCornerRadius = 0x7f03007b;

    /**
     * <p>May be a dimension value, which is a floating point number appended with a
     * unit such as <code>"<code><i>14.5</i>sp</code>"</code>.
     * Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:cardElevation
     */
    public static final int cardElevation = 0x7f03007c;

    /**
     * <p>May be a dimension value, which is a floating point number appended with a
     * unit such as <code>"<code><i>14.5</i>sp</code>"</code>.
     * Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:cardMaxElevation
     */
    public static final int cardMaxElevation = 0x7f03007d;

    /**
     * <p>May be a boolean value, such as "<code>true</code>" or
     * "<code>false</code>".
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:cardPreventCornerOverlap
     */
    public static final int cardPreventCornerOverlap = 0x7f03007e;

    /**
     * <p>May be a boolean value, such as "<code>true</code>" or
     * "<code>false</code>".
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:cardUseCompatPadding
     */
    public static final int cardUseCompatPadding = 0x7f03007f;

    /**
     * @attr name androidx.cardview:cardViewStyle
     */
    public static final int cardViewStyle = 0x7f030080;

    /**
     * <p>May be a dimension value, which is a floating point number appended with a
     * unit such as <code>"<code><i>14.5</i>sp</code>"</code>.
     * Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:contentPadding
     */
    public static final int contentPadding = 0x7f0300c4;

    /**
     * <p>May be a dimension value, which is a floating point number appended with a
     * unit such as <code>"<code><i>14.5</i>sp</code>"</code>.
     * Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:contentPaddingBottom
     */
    public static final int contentPaddingBottom = 0x7f0300c5;

    /**
     * <p>May be a dimension value, which is a floating point number appended with a
     * unit such as <code>"<code><i>14.5</i>sp</code>"</code>.
     * Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:contentPaddingLeft
     */
    public static final int contentPaddingLeft = 0x7f0300c6;

    /**
     * <p>May be a dimension value, which is a floating point number appended with a
     * unit such as <code>"<code><i>14.5</i>sp</code>"</code>.
     * Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:contentPaddingRight
     */
    public static final int contentPaddingRight = 0x7f0300c7;

    /**
     * <p>May be a dimension value, which is a floating point number appended with a
     * unit such as <code>"<code><i>14.5</i>sp</code>"</code>.
     * Available units are: px (pixels), dip (device independent pixels),
     * sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
     * This may also be a reference to a resource (in the form
     * "<code><b>@</b>[<i>package</i>:]<i>type</i>:<i>name</i></code>") or theme attribute
     * (in the form "<code><b>?</b>[<i>package</i>:]<b></b><i>type</i>:<i>name</i></code>")
     * containing a value of this type.
     * @attr name androidx.cardview:contentPaddingTop
     */
    public static final int contentPaddingTop = 0x7f0300c8;

    private attr() {}
  }

  public static final class color {
    /** Default dark color for cards. */
    public static final int cardview_dark_background = 0x7f06005b;

    /** Default light color for cards. */
    public static final int cardview_light_background = 0x7f06005c;

    /** The ending color for compat shadows */
    public static final int cardview_shadow_end_color = 0x7f06005d;

    /** The starting color for compat shadows */
    public static final int cardview_shadow_start_color = 0x7f06005e;

    private color() {}
  }

  public static final class dimen {
    /** Inset by which the inner content is offset to make room for compat shadows. */
    public static final int cardview_compat_inset_shadow = 0x7f07005c;

    /** Default CardView elevation value. */
    public static final int cardview_default_elevation = 0x7f07005d;

    /** Default CardView radius */
    public static final int cardview_default_radius = 0x7f07005e;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f13000e;

    public static final int CardView = 0x7f1300c6;

    public static final int CardView_Dark = 0x7f1300c7;

    public static final int CardView_Light = 0x7f1300c8;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f03007a, 0x7f03007b, 0x7f03007c, 0x7f03007d, 0x7f03007e,
      0x7f03007f, 0x7f0300c4, 0x7f0300c5, 0x7f0300c6, 0x7f0300c7, 0x7f0300c8
    };

    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor = 2;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:cardCornerRadius
     */
    public static final int CardView_cardCornerRadius = 3;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:cardElevation
     */
    public static final int CardView_cardElevation = 4;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:cardMaxElevation
     */
    public static final int CardView_cardMaxElevation = 5;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap = 6;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:cardUseCompatPadding
     */
    public static final int CardView_cardUseCompatPadding = 7;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:contentPadding
     */
    public static final int CardView_contentPadding = 8;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom = 9;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft = 10;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:contentPaddingRight
     */
    public static final int CardView_contentPaddingRight = 11;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
     * attribute's value can be found in the {@link #CardView} array.
     * @attr name androidx.cardview:contentPaddingTop
     */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
