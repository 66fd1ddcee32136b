/*
 * Draws one fixed bitmap centred in the view and shifted by an offset that callers set through
 * setOffset.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import tv.caldalin.android.lime.mobile.R;

public class DeviceEyeView extends AppCompatImageView {

    private Paint paint;
    private Matrix matrix;

    private Bitmap bitmap;
    private Bitmap bitmapSource;

    private int offsetX = 0;
    private int offsetY = 0;

    public DeviceEyeView(Context context) {
        super(context);
        init();
    }

    public DeviceEyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceEyeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapSource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_multiscreen_eyes_normal);
        matrix = new Matrix();
        // Makes a copy through an identity matrix; onDraw draws this copy, not the source.
        bitmap = Bitmap.createBitmap(bitmapSource, 0, 0, bitmapSource.getWidth(), bitmapSource.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the bitmap, then adds the offset: a 200 px wide canvas and a 50 px bitmap give
        // (200 - 50) / 2 = 75, and an offsetX of 10 puts the left edge at 85. super.onDraw is not
        // called, so only this bitmap is painted.
        canvas.translate(offsetX + ((canvas.getWidth() - bitmap.getWidth()) / 2), offsetY + ((canvas.getHeight() - bitmap.getHeight()) / 2));
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Schedules a redraw with the new offset.
        this.invalidate();
    }
}
