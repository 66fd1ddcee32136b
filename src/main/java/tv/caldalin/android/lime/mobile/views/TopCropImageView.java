/*
 * Every constructor switches the scale type to MATRIX, so the matrix built by recomputeImgMatrix
 * is what the view draws. That method installs the bitmap and compares the bitmap's aspect ratio
 * with the target view's padded area. It then writes one uniform scale with no translation, which
 * keeps the image's origin at the top-left.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TintContextWrapper;

/**
 * Scales the image so that it covers the given view and anchors it at the top-left corner,
 * cropping whatever does not fit on the right or at the bottom.
 */
public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context, null);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(TintContextWrapper.wrap(context), attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.MATRIX);

    }

    /**
     * The bitmap must be non-null. The view should already be laid out: if its width and height
     * are 0, the else branch yields scale 0.
     */
    public void recomputeImgMatrix(Bitmap bmImg, View view) {
        setImageBitmap(bmImg);
        Matrix m = this.getImageMatrix();

        int imgWidth = bmImg.getWidth();
        int imgHeight = bmImg.getHeight();

        // Get view dimensions without padding
        int width = view.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int height = view.getHeight() - this.getPaddingTop() - this.getPaddingBottom();

        float scaleX;
        float scaleY;
        float scale;
        // Cross-multiplying compares the aspect ratios without dividing. For a 200x100 bitmap in a
        // 100x100 area, 20000 > 10000, so the height is fitted (scale 1) and 100 pixels are
        // cropped on the right.
        if (imgWidth * height > imgHeight * width) {
            scale = (float) height / (float) imgHeight;
            scaleX = scaleY = scale;
        } else {
            scale = (float) width / (float) imgWidth;
            scaleX = scaleY = scale;
        }

        // setScale replaces the matrix's whole contents and leaves the translation at zero, so any
        // earlier offset is dropped.
        m.setScale(scaleX, scaleY);

        this.setImageMatrix(m);
    }
}
