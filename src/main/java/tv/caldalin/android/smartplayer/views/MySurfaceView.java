/*
 * A SurfaceView whose measured size is the default size for the stored video dimensions, with one
 * exception driven by the player listener. When a listener is set, onMeasure compares that size
 * with the usable screen, turned to landscape in tablet mode. If a width was recorded before, the
 * player is not full screen and the view is larger than the screen in both directions, the view
 * measures as 1x1. Otherwise the size is stored through ProjectVariablesManager as the last width
 * and height. Only the constructor taking a PlayerListener sets the listener.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public class MySurfaceView extends SurfaceView {
	private PlayerListener playerListener;

	private int videoWidth;
	private int videoHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the video size only under an UNSPECIFIED spec; AT_MOST and EXACTLY
		// take the size from the spec.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);

		Log.i("MySurfaceView", "setting size: " + width + 'x' + height);

		if (playerListener == null) {
			setMeasuredDimension(width, height);
			return;
		}

		ProjectVariablesManager projectVariablesManager = playerListener.getProjectVariablesManager();
		PlayerScreenUtils playerScreenUtils = playerListener.getPlayerScreenUtils();

		int myScreenWidth = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar().getWidth();
		int myScreenHeight = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar().getHeight();

		// The aspect ratio mode read below is only logged here and does not affect the measured
		// size.
		boolean tabletMode = playerListener.isTabletMode();

		int aspectRatioMode = -1;

		if (playerListener != null) {
			aspectRatioMode = playerListener.getAspectRatio();

		}

		// Tablet mode treats the screen as landscape, so 800x1280 becomes 1280x800.
		if (tabletMode && myScreenHeight > myScreenWidth) {
			int temp = myScreenHeight;
			myScreenHeight = myScreenWidth;
			myScreenWidth = temp;
		}

		// True only when the view is larger than the screen in both width and height. For example,
		// a 1920x1080 view on a 1280x800 screen gives true.
		boolean videoPlayerIsFullScreen = (myScreenWidth < width) && (myScreenHeight < height);


		Log.i("MySurfaceView", "screenSize aspectType " + aspectRatioMode + ":" + myScreenWidth + "x" + myScreenHeight);


		if ((projectVariablesManager.getLastWidth() != 0) && (!playerListener.isFullScreen()) && videoPlayerIsFullScreen) {
			Log.i("MySurfaceView", "setMeasuredDimension 1:1");
			setMeasuredDimension(1, 1);
		} else {
			// Recording the size here lets a later measure pass reach the 1x1 branch, because that
			// branch needs a non-zero last width.
			projectVariablesManager.setLastWidth(width);
			projectVariablesManager.setLastHeight(height);
			Log.i("MySurfaceView", "setMeasuredDimension " + width + ":" + height);
			setMeasuredDimension(width, height);
		}
	}

	private void init() {
		videoWidth = 0;
		videoHeight = 0;
	}

	public MySurfaceView(Context context) {
		super(context);
		init();
	}

	public MySurfaceView(Context context, PlayerListener playerListener) {
		super(context);
		this.playerListener = playerListener;
		init();
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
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
