/*
 * A SurfaceView that measures itself to fit the video's aspect ratio inside the size its parent
 * offers. Callers set the video width and height. Until both are positive, the default size is
 * used unchanged.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MySurfaceViewCaldalin extends SurfaceView {

	private int videoWidth;
	private int videoHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);

		if ((videoWidth > 0) && (videoHeight > 0)) {
			// Cross-multiplying compares the two ratios without dividing. For 1920x1080 in
			// 1000x1000, 1920000 > 1080000, so the height shrinks to 1000*1080/1920 = 562. A
			// narrower video shrinks the width instead, and equal ratios leave both values as they
			// are.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				width = height * videoWidth / videoHeight;
			}
		}

		setMeasuredDimension(width, height);
	}

	private void init() {
		videoWidth = 0;
		videoHeight = 0;
	}

	public MySurfaceViewCaldalin(Context context) {
		super(context);
		init();
	}

	public MySurfaceViewCaldalin(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public MySurfaceViewCaldalin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

}
