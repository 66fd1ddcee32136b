/*
 * Provides the shared base for a video player screen on Android. It binds the overlay views of the
 * media_player layout, drives a ControlSmartPlayer instance, and leaves view switching, sizing
 * animations, the image layout and statistics to subclasses through abstract hooks. Touches on
 * every overlay go through one DoubleTouch handler, which toggles the controller, forwards double
 * taps to the PlayerListener and routes drags to subclass hooks. Size changes of the video content
 * are handed to a DelayedActionExecutor that calls updatePlayerLayout, and applyAspectRatio
 * recomputes the frame size and ratio when full-screen or PiP mode changes. onDestroy releases the
 * engine and clears the activity, so it must be the last call on an instance.
 */
package tv.caldalin.android.smartplayer.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.ControlSmartPlayer;
import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.exo.ExoSmartPlayer;
import tv.caldalin.android.smartplayer.listener.OnDoubleTouchListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListenerStub;
import tv.caldalin.android.smartplayer.managers.DelayedActionExecutor;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.objects.DoubleTouch;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;
import tv.caldalin.android.smartplayer.utils.LogUtils;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;
import tv.caldalin.android.smartplayer.views.AdvertProgressBar;
import tv.caldalin.android.smartplayer.views.MyMediaController;

public abstract class Player {
	public static final String TAG = Player.class.getSimpleName();
	public static final String logTag = "Player";

	public static final int PLAYER_REWIND_VALUE_SEC = 10;

	/**
	 * State codes passed to switchView and switchToState and held in state. The field starts at -1
	 * and the constructor sets it to MEDIA_PLAYER_STATE_STOP.
	 */
	public static final int MEDIA_PLAYER_STATE_LOADING = 0;
	public static final int MEDIA_PLAYER_STATE_PLAY = 1;
	public static final int MEDIA_PLAYER_STATE_PAUSE = 2;
	public static final int MEDIA_PLAYER_STATE_STOP = 3;
	public static final int MEDIA_PLAYER_STATE_ERROR = 4;
	public static final int MEDIA_PLAYER_STATE_IMAGE = 5;
	public static final int MEDIA_PLAYER_STATE_BLOCK = 6;
	public static final int MEDIA_PLAYER_STATE_SHOW_MEDIA_POSITION = 7;
	public static final int MEDIA_PLAYER_STATE_PAUSE_WITH_ERROR = 8;
	public static final int MEDIA_PLAYER_STATE_BLACKOUT = 9;

	public static final int PLAYER_TYPE_MOVIE = 0;
	public static final int PLAYER_TYPE_CHANNEL = 1;

	/**
	 * Static, so the type set by the latest showPlayer call is shared by every Player instance in
	 * the process, not just the one that was shown.
	 */
	private static int playerType;
	protected FragmentActivity activity;

	protected FrameLayout container;
	protected FrameLayout videoContent;
	protected ConstraintLayout videoFrame;
	public MyMediaController myMediaController;
	protected LinearLayout loading;
	protected TextView errorView;
	protected View stubView;
	protected TextView blockView;
	protected ImageView imgBlackout;

	protected ImageView rewindBackView;
	protected ImageView rewindForwardView;
	protected TextView rewindTvBackHint;
	protected TextView rewindTvForwardHint;
	protected AnimationDrawable rewindBackAnimation;
	protected AnimationDrawable rewindForwardAnimation;

	protected LinearLayout volumeOrBrightnessBlock;
	protected TextView tvVolumeOrBrightnessText;
	protected TextView tvVolumeOrBrightnessValue;

	/**
	 * Obtained from ControlSmartPlayer.getInstance in the constructor. Most playback calls here go
	 * through it, and several of them check it for null first.
	 */
	protected ControlSmartPlayer myCaldalinPlayer;

	protected AdvertProgressBar advertProgressBar;

	protected Bitmap previewBitmap;

	protected final int MEDIA_POSITION_RUNNABLE_DELAY_IN_MILLS = 30000;
	protected final int OTT_SPY_RUNNABLE_DELAY_IN_MILLS = 300000;
	/**
	 * Starts as a stub, so calls such as playerListener.canFullScreen() have a target before any
	 * other listener is assigned.
	 */
	protected PlayerListener playerListener = new PlayerListenerStub();

	private DRMParams drmParams = null;

	protected boolean mediaPlayerNeverStarted = true;

	public boolean fullScreen = false;
	public boolean fullPipScreen = false;
	/**
	 * Current state code. Only onPlayerSeekCompletion and onPlayerInfo read it here; subclasses
	 * update it through switchView and switchToState.
	 */
	protected int state = -1;

	protected int seek;

	protected String videoUrl = "";

	public ECareStatisticStatus lastEvent = null;

	protected ISendCareStatisticManager statisticManager;

	private DoubleTouch doubleTouch;

	protected PlayerScreenUtils playerScreenUtils;
	public boolean addCsiToUrl = true;
	public boolean isStartOtt = false;
	public boolean onlyPlayer = false;

	public void setStatisticManager(ISendCareStatisticManager manager) {
		statisticManager = manager;
	}

	public ISendCareStatisticManager getStatisticManager() {
		return statisticManager;
	}

	public void setPlayerSettings(DeviceSetting.PlayerSettings playerSettings) {
		myCaldalinPlayer.setPlayerSettings(playerSettings);
	}

	public void setDrmParams(DRMParams drmParams) {
		this.drmParams = drmParams;
	}

	public DRMParams getDrmParams() {
		return drmParams;
	}

	public void generateCsi() {
		statisticManager.generateCsi();
	}

	final int DELAY = 50;
	/**
	 * Built with the 50 ms DELAY. Layout changes of videoContent call start() on it, and its
	 * callback runs updatePlayerLayout. onDestroy destroys the executor and sets it to null, which
	 * the layout listener checks for.
	 */
	DelayedActionExecutor.DelayedActionListener delayCallback = new DelayedActionExecutor.DelayedActionListener() {
		@Override
		public void run() {
			updatePlayerLayout();
		}
	};
	DelayedActionExecutor delayedActionExecutor = new DelayedActionExecutor(DELAY, delayCallback);

	/**
	 * Every view id below must exist under the media_player container in rootView. The two rewind
	 * ImageViews must hold AnimationDrawable images, or the casts throw ClassCastException.
	 */
	public Player(FragmentActivity activity, View rootView, PlayerScreenUtils utils, String userAgent, boolean spherical) {
		this.activity = activity;
		playerScreenUtils = utils;

		container = rootView.findViewById(R.id.media_player);
		videoContent = container.findViewById(R.id.video_content);
		videoFrame = container.findViewById(R.id.video_frame);
		myMediaController = container.findViewById(R.id.media_controller_view);
		loading = container.findViewById(R.id.loading);
		errorView = container.findViewById(R.id.error_view);
		stubView = container.findViewById(R.id.stub_view);
		blockView = container.findViewById(R.id.block_view);
		imgBlackout = container.findViewById(R.id.imgBlackout);

		rewindBackView = container.findViewById(R.id.rewind_back);
		rewindForwardView = container.findViewById(R.id.rewind_forward);
		rewindTvBackHint = container.findViewById(R.id.tv_back_hint);
		rewindTvForwardHint = container.findViewById(R.id.tv_forward_hint);
		// The hint starts out from a string resource with the 10 second default.
		// runRewindBackAnimation and runRewindForwardAnimation later overwrite it with their own
		// "%d sec" text.
		rewindTvBackHint.setText(activity.getString(R.string.rewind_value, PLAYER_REWIND_VALUE_SEC));
		rewindTvForwardHint.setText(activity.getString(R.string.rewind_value, PLAYER_REWIND_VALUE_SEC));
		rewindBackAnimation = (AnimationDrawable) rewindBackView.getDrawable();
		rewindForwardAnimation = (AnimationDrawable) rewindForwardView.getDrawable();

		volumeOrBrightnessBlock = container.findViewById(R.id.volumeOrBrightnessBlock);
		tvVolumeOrBrightnessText = container.findViewById(R.id.tvVolumeOrBrightnessText);
		tvVolumeOrBrightnessValue = container.findViewById(R.id.tvVolumeOrBrightnessValue);
		// Stays hidden until showVolumeOrBrightnessView makes it visible.
		volumeOrBrightnessBlock.setVisibility(View.GONE);

		// These are abstract calls made from this constructor, so a subclass's versions run before
		// the subclass's own field initializers and constructor body. They must not rely on
		// subclass fields being set yet.
		initIconFetcher();
		initImageLayout();

		// Created after the views are bound, because the engine is attached to videoContent.
		myCaldalinPlayer = ControlSmartPlayer.getInstance(activity, videoContent, userAgent, spherical);

		// One gesture handler serves all overlays. A single tap toggles the controller, a double
		// tap goes to playerListener, and drag phases go to the abstract onDragPlayer* hooks.
		doubleTouch = new DoubleTouch(activity, new OnDoubleTouchListener() {
			@Override
			public void onSingleTouch() {
				Log.d(logTag, "onSingleTouch");
				myMediaController.toggleVisibility();
			}

			@Override
			public void onDoubleTouch(View view, MotionEvent event, int touchType) {
				Log.d(logTag, "onDoubleTouch");
				if (playerListener != null) {
					playerListener.onDoubleTouch(view, event, touchType);
				}
			}

			@Override
			public void onDragStart(View view, MotionEvent event) {
				Log.d(logTag, "onDragStart");
				onDragPlayerStart(view, event);
			}

			@Override
			public void onDrag(View view, MotionEvent event) {
				Log.d(logTag, "onDrag");
				onDragPlayer(view, event);
			}

			@Override
			public void onDragFinished(View view, MotionEvent event) {
				Log.d(logTag, "onDragFinished");
				onDragPlayerFinished(view, event);
			}
		});
		// Registered on the activity's decor view, so it reacts to system bar changes for the
		// whole window, not just this player.
		activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if (myMediaController != null) {
					if (!myMediaController.isFullScreen()) {
						return;
					}
					// Acts only in full screen: the navigation bar has come back (HIDE_NAVIGATION
					// bit cleared) and the controller is not shown. It then feeds a synthetic
					// down, move, up sequence through the gesture handler, as if the user had
					// touched the video.
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
						if (myMediaController.getVisibility() == View.VISIBLE) {
							return;
						}
						doubleTouch.simulateEvent(videoContent, MotionEvent.ACTION_DOWN);
						doubleTouch.simulateEvent(videoContent, MotionEvent.ACTION_MOVE);
						doubleTouch.simulateEvent(videoContent, MotionEvent.ACTION_UP);
					}
				}
			}
		});

		videoContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// onDestroy sets the executor to null, but the listener stays attached to
				// videoContent, so late layout passes have to be ignored.
				if (delayedActionExecutor == null) {
					return;
				}
				// Returns if either edge is unchanged, so a refresh is scheduled only when both
				// the right and the bottom edge move. For example, a change from 1000x800 to
				// 1200x800 at the same origin keeps bottom and is skipped.
				if (oldRight == right || oldBottom == bottom) {
					return;
				}
				delayedActionExecutor.start();
			}
		});

		state = MEDIA_PLAYER_STATE_STOP;
	}

	/**
	 * The constructor creates doubleTouch but does not attach it; this method must be called to
	 * make the overlays respond to touches.
	 */
	public void addTouchListener() {
		setImageLayoutOnTouchListener(doubleTouch);
		videoContent.setOnTouchListener(doubleTouch);
		blockView.setOnTouchListener(doubleTouch);
		stubView.setOnTouchListener(doubleTouch);
		errorView.setOnTouchListener(doubleTouch);
		loading.setOnTouchListener(doubleTouch);
		myMediaController.setOnTouchListener(doubleTouch);

		errorView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				myMediaController.toggleVisibility();
			}
		});

		// Only videoContent is left clickable. The overlay views still pass touches to doubleTouch
		// through their touch listeners.
		videoContent.setClickable(true);
		blockView.setClickable(false);
		stubView.setClickable(false);
		errorView.setClickable(false);
		loading.setClickable(false);
		myMediaController.setClickable(false);
		errorView.setClickable(false);
	}

	public PlayerScreenUtils getPlayerScreenUtils() {
		return playerScreenUtils;
	}

	public boolean isPlayerShown() {
		return container.getVisibility() == View.VISIBLE;
	}

	public int getPlayerType() {
		return playerType;
	}

	/**
	 * Records the type in the static playerType before showing the container.
	 */
	public void showPlayer(int type) {
		playerType = type;
		Log.i(TAG, "showPlayer");
		container.setVisibility(View.VISIBLE);
	}

	public void hidePlayer() {
		Log.i(TAG, "hidePlayer");
		container.setVisibility(View.GONE);
	}

	/**
	 * Toggles between full screen and normal size, but only if the listener allows full screen.
	 * Each branch then checks its own conditions again.
	 */
	public void onFullScreen() {
		if (!playerListener.canFullScreen()) {
			return;
		}
		if (fullScreen) {
			closeFullScreen();
		} else {
			openFullScreen();
		}
	}

	/**
	 * Stretches the container to fill its parent for picture-in-picture. It leaves fullScreen and
	 * the controller untouched, so closeFullPipScreen can restore the earlier mode.
	 */
	public boolean openFullPipScreen() {
		fullPipScreen = true;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		params.topMargin = 0;
		params.leftMargin = 0;
		container.setLayoutParams(params);
		applyAspectRatio();
		return true;
	}
	/**
	 * Restores the mode that was active before PiP. It uses the force variants because the normal
	 * ones would refuse: openFullScreen when fullScreen is already true, and closeFullScreen when
	 * it is false.
	 */
	public boolean closeFullPipScreen() {
		fullPipScreen = false;
		if (fullScreen) {
			return forceOpenFullScreen();
		}
		return forceCloseFullScreen();
	}

	/**
	 * With ignoreConditions false, it refuses when the listener forbids full screen or full screen
	 * is already open. Otherwise it fills the parent, switches the controller, animates the video
	 * and recomputes the ratio for the window size.
	 */
	private boolean openFullScreenImpl(boolean ignoreConditions) {
		if (!ignoreConditions) {
			if (!playerListener.canFullScreen() || fullScreen) {
				return false;
			}
		}
		fullScreen = true;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		params.topMargin = 0;
		params.leftMargin = 0;
		container.setLayoutParams(params);

		// The controller switches before the resize animation, and applyAspectRatio runs last,
		// after fullScreen is true, so it picks the window size rather than the preview size.
		myMediaController.openFullScreen(playerScreenUtils);
		setVideoAnimateSize(true, false);

		applyAspectRatio();
		return true;
	}

	// open full screen in ignoring all possible conditions
	public boolean forceOpenFullScreen() {
		return openFullScreenImpl(true);
	}

	public boolean openFullScreen() {
		return openFullScreenImpl(false);
	}

	/**
	 * With ignoreConditions false, it does nothing for a null listener, for a listener that
	 * forbids full screen, when not in full screen, or when onlyPlayer is set. fullScreen is
	 * cleared before toPreviewSize and applyAspectRatio, so the preview size is used.
	 */
	private boolean closeFullScreenImpl(boolean ignoreConditions) {
		if (!ignoreConditions) {
			if (playerListener == null ||
				!playerListener.canFullScreen() ||
				!fullScreen ||
				onlyPlayer)
			{
				return false;
			}
		}
		myMediaController.closeFullScreen(playerScreenUtils);
		fullScreen = false;
		toPreviewSize();

		applyAspectRatio();
		return false;
	}

	public boolean closeFullScreen() {
		return closeFullScreenImpl(false);
	}

	// close full screen in ignoring all possible conditions
	public boolean forceCloseFullScreen() {
		return closeFullScreenImpl(true);
	}

	/**
	 * Asks the engine to open the video again only when it reports that no display has been
	 * created.
	 */
	public void reopenVideo() {
		if (!myCaldalinPlayer.isDisplayCreated()) {
			myCaldalinPlayer.openVideo();
		}
	}

	/**
	 * Fits the video to the player by reading the saved video size and pixel ratio and choosing
	 * the player size. It then adjusts one side by the listener's aspect mode and writes both the
	 * ConstraintLayout ratio of videoContent and the size of videoFrame.
	 */
	public void applyAspectRatio() {
		IntSizeUtils videoSize = AspectRatioPreference.getVideoSize(activity);
		float pixelRatio = AspectRatioPreference.getPixelRatio(activity);

		// Returns early, with no layout change, when either saved dimension is -2.
		if (videoSize.getWidth() == -2 || videoSize.getHeight() == -2) {
			return;
		}

		// A PiP size, when present, takes priority. Otherwise the window size is used in full
		// screen and the preview size is used in normal mode.
		IntSizeUtils playerSize = playerScreenUtils.getPipSize();
		if (playerSize == null) {
			if (fullScreen) {
				playerSize = playerScreenUtils.getWindowSize(fullScreen, !playerListener.isTabletMode());
			} else {
				playerSize = playerScreenUtils.getPreviewSize(getMediaPlayerFor());
			}
		}

		// The pixel ratio scales only the width. For example, 1440x1080 with ratio 1.333 becomes
		// about 1920 wide.
		float videoSizeWidth = videoSize.getWidth() * pixelRatio;
		float videoSizeHeight = videoSize.getHeight();
		float playerSizeWidth = playerSize.getWidth();
		float playerSizeHeight = playerSize.getHeight();

		// A zero height would divide by zero, so the ratio falls back to 1 instead.
		float videoSizeRatio = (videoSizeHeight == 0) ? 1f : videoSizeWidth / videoSizeHeight;
		float playerSizeRatio = (playerSizeHeight == 0) ? 1f : playerSizeWidth / playerSizeHeight;

		String prefx = "";
		int aspectRatio = -1;

		if (playerListener != null) {
			aspectRatio = playerListener.getAspectRatio();
		}

		switch (aspectRatio) {
			// Example with video 1920x1080 and player 1000x800: the ratio is 1.778, so the width
			// becomes 800*1.778 = 1422, and the frame is 1422x800 with ratio "h,1920:1080".
			case 0:
				playerSizeWidth = playerSizeHeight * videoSizeRatio;
				prefx = "h,";
				break;
			// Same example: the height becomes 1000/1.778 = 562.5, truncated later to 562, with
			// prefix "w,".
			case 1:
				playerSizeHeight = playerSizeWidth / videoSizeRatio;
				prefx = "w,";
				break;
			// Stretch mode: the video dimensions are replaced by the player's, so the ratio
			// becomes "w,1000:800" and the frame keeps the full player size.
			case 2:
				videoSizeWidth = playerSizeWidth;
				videoSizeHeight = playerSizeHeight;
				prefx = "w,";
				break;
			// Enlarges the side that limits the fit by half its difference from the video. In the
			// example, 1.778 is not below 1.25, so the width becomes 1000+|1000-1920|*0.5 = 1460
			// and the height becomes 1460/1.778 = 821.
			case 3:
				if (videoSizeRatio < playerSizeRatio) {
					playerSizeHeight = playerSizeHeight + Math.abs(playerSizeHeight - videoSizeHeight) * 0.5f;
					playerSizeWidth = playerSizeHeight * videoSizeRatio;
					prefx = "h,";
				} else {
					playerSizeWidth = playerSizeWidth + Math.abs(playerSizeWidth - videoSizeWidth) * 0.5f;
					playerSizeHeight = playerSizeWidth / videoSizeRatio;
					prefx = "w,";
				}
				break;
			// Any other mode, including -1 when the listener is null, keeps the player size and
			// passes no prefix, for example "1920:1080".
			default:
				break;
		}

		Log.d(TAG, "applyAspectRatio width: " + playerSizeWidth + "x" + playerSizeHeight);
		Log.d(TAG, "applyAspectRatio m width: " + videoSizeWidth + "x" + videoSizeHeight);

		// The float sizes are truncated by the int casts, not rounded.
		setAspectRatio(prefx,(int) videoSizeWidth, (int) videoSizeHeight);
		setVideoContentSize((int) playerSizeWidth, (int) playerSizeHeight);
	}

	public void setVideoContentSize(int width, int height) {
		FrameLayout.LayoutParams lp =
				(FrameLayout.LayoutParams) videoFrame.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.gravity = Gravity.CENTER;
		videoFrame.setLayoutParams(lp);
		videoFrame.invalidate();
	}

	/**
	 * Builds a ConstraintLayout dimensionRatio string such as "h,1920:1080". The letter before the
	 * comma tells ConstraintLayout which side to derive from the other.
	 */
	public void setAspectRatio(String prefx, int width, int height) {
		ConstraintLayout.LayoutParams lp =
				(ConstraintLayout.LayoutParams) videoContent.getLayoutParams();

		String ratio = prefx + width + ":" + height;
		Log.d(TAG, "setAspectRatio: " + ratio);
		lp.dimensionRatio = ratio;
		videoContent.setLayoutParams(lp);
		videoContent.invalidate();
	}

	public void setAspectRatioScale(IntSizeUtils frameSize, IntSizeUtils videoSize) {
		// Per-axis scale of video over frame. For example, 1920x1080 in 960x540 gives sx = sy = 2.
		// A zero frame dimension gives an infinite or NaN factor in float division.
		float sx = (float) videoSize.getWidth() / frameSize.getWidth();
		float sy = (float) videoSize.getHeight() / frameSize.getHeight();
		Matrix matrix = new Matrix();
		matrix.setScale(sx, sy, 0, 0);
	}

	public void setTitle(String title) {
		myMediaController.setTitle(title);
	}

	public void setSeek(int position) {
		seek = position;
	}

	/**
	 * Reads the engine's last seek position, not the seek field that setSeek writes.
	 */
	public int getSeek() {
		return myCaldalinPlayer.getLastSeekPosition();
	}

	/**
	 * The OK button moves the player to the error state. Any exception while building or showing
	 * the dialog, for example with an unusable activity, is logged instead of thrown.
	 */
	protected void showErrorAlert() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle("Communications Error");
			alertDialogBuilder.setMessage("An error occurred during the retrieval of the video. Please try again later.");

			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					switchToState(MEDIA_PLAYER_STATE_ERROR);
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception ex) {
			LogUtils.e(TAG, "Problem showing error dialog.", ex);
		}
	}

	/**
	 * Replaces only the first "_definst_" with "definst". For example, "a/_definst_/b" becomes
	 * "a/definst/b". The argument must not be null.
	 */
	protected String treatVideoUrl(String videoUrl) {
		int index = videoUrl.indexOf("_definst_");
		if (index != -1) {
			videoUrl = videoUrl.substring(0, index) + "definst" + videoUrl.substring(index + "_definst_".length());
		}
		return videoUrl;
	}

	public boolean onKeyController(int keyCode, KeyEvent event) {
		return myMediaController.onKey(keyCode, event);
	}

	public String getUrl() {
		return videoUrl;
	}

	public void setPreviewBitmap(Bitmap previewBitmap) {
		setImageLayoutBitmap(previewBitmap);
	}

	public boolean isCompletion() {
		if (myCaldalinPlayer != null) {
			return myCaldalinPlayer.isCompletion();
		}
		return false;
	}

	public boolean isPrepared() {
		return myCaldalinPlayer != null && myCaldalinPlayer.isPrepared();
	}

	/**
	 * Shows the back arrow and its hint, plays the animation, and hides both after the sum of all
	 * frame durations. For example, 5 frames of 100 ms hide them after 500 ms.
	 */
	public void runRewindBackAnimation(int seconds) {
		rewindBackView.setVisibility(View.VISIBLE);
		rewindTvBackHint.setText(String.format("%d sec", seconds));
		rewindTvBackHint.setVisibility(View.VISIBLE);
		rewindBackAnimation.start();
		int duration = 0;
		for (int i = 0; i < rewindBackAnimation.getNumberOfFrames(); i++) {
			duration += rewindBackAnimation.getDuration(i);
		}
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				rewindBackView.setVisibility(View.INVISIBLE);
				rewindTvBackHint.setVisibility(View.INVISIBLE);
			}
		}, duration);
	}
	/**
	 * Same as the back animation, for the forward arrow, its hint and its frame durations.
	 */
	public void runRewindForwardAnimation(int seconds) {
		rewindForwardView.setVisibility(View.VISIBLE);
		rewindTvForwardHint.setText(String.format("%d sec", seconds));
		rewindTvForwardHint.setVisibility(View.VISIBLE);
		rewindForwardAnimation.start();
		int duration = 0;
		for (int i = 0; i < rewindForwardAnimation.getNumberOfFrames(); i++) {
			duration += rewindForwardAnimation.getDuration(i);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				rewindForwardView.setVisibility(View.INVISIBLE);
				rewindTvForwardHint.setVisibility(View.INVISIBLE);
			}
		}, duration);
	}

	/**
	 * Sets the label by mode and shows the value, for example "75%". This class only shows the
	 * block; nothing here hides it after the constructor.
	 */
	public void showVolumeOrBrightnessView(boolean isVolume, int percent) {
		if (volumeOrBrightnessBlock.getVisibility() != View.VISIBLE) {
			volumeOrBrightnessBlock.setVisibility(View.VISIBLE);
		}
		if (isVolume) {
			tvVolumeOrBrightnessText.setText(R.string.volume);
		} else {
			tvVolumeOrBrightnessText.setText(R.string.brightness);
		}
		tvVolumeOrBrightnessValue.setText(percent + "%");
	}

	public void muteSound() {
		if (myCaldalinPlayer != null) {
			myCaldalinPlayer.setMute(true);
		}
	}

	public void unmuteSound() {
		if (myCaldalinPlayer != null) {
			myCaldalinPlayer.setMute(false);
		}
	}

	public boolean isMuted() {
		return myCaldalinPlayer != null && myCaldalinPlayer.isMuted();
	}

	public void onResume() {
		myMediaController.onResume();
	}

	/**
	 * Pausing needs an engine-level player; without one, only the controller is notified.
	 */
	public void onPause() {
		myMediaController.onPause();

		// pause playback if a player has been created
		if (myCaldalinPlayer.getSmartPlayer() != null) {
			pause();
		}
	}

	/**
	 * Order matters: full screen is closed and the view hidden while activity is still set.
	 * Afterwards activity, callback and the executor are null, so no other method that uses them
	 * may be called on this instance.
	 */
	public void onDestroy() {
		closeFullScreen();
		hidePlayer();

		// The Exo engine is torn down here and its saved position, seek and pause values are reset
		// to 0. Other engines go through stop(), which also reports a stop event.
		if (myCaldalinPlayer.getSmartPlayer() instanceof ExoSmartPlayer) {
			myCaldalinPlayer.deinit();
			myCaldalinPlayer.destroySurfaceView();
			switchView(MEDIA_PLAYER_STATE_STOP, MEDIA_PLAYER_STATE_STOP);
			myCaldalinPlayer.values.setLastCurrentPosition(0L);
			myCaldalinPlayer.values.setSeekTo(0L);
			myCaldalinPlayer.values.setPauseDate(0L);
		} else {
			stop();
		}
		callback = null;
		activity = null;
		previewBitmap = null;

		delayedActionExecutor.destroy();
		delayedActionExecutor = null;
	}

	public void onStop() {
	}

	/**
	 * Keeps the screen on, shows the controller with the pause button, passes the DRM parameters
	 * before the path, and then starts the engine. A failure while starting shows the error dialog
	 * instead of throwing.
	 */
	protected void startPlay(int seek) {
		LogUtils.i(TAG, "videoUrl: " + videoUrl + " seek: " + seek);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (myMediaController != null) {
			myMediaController.switchButton(MyMediaController.BUTTON_PAUSE);
			myMediaController.show();
		}
		try {
			// videoUrl starts as an empty string, so this branch is taken only if a subclass sets
			// it to null.
			if (videoUrl != null) {
				myCaldalinPlayer.setDrmParams(getDrmParams());
				myCaldalinPlayer.setVideoPath(videoUrl, seek);
				myCaldalinPlayer.start();
			} else {
				switchToState(MEDIA_PLAYER_STATE_ERROR);
			}
		} catch (Exception ex) {
			LogUtils.e(TAG, "Error playing video!", ex);
			showErrorAlert();
		}
	}

	/**
	 * Clears keep-screen-on even when nothing is playing. The engine is paused only while it
	 * reports playing.
	 */
	public void pause() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (myCaldalinPlayer != null && myCaldalinPlayer.isPlaying()) {
			myCaldalinPlayer.pause();
		}
	}

	/**
	 * A full stop: it stops the engine if it is not already stopped, destroys the surface,
	 * switches to the stop view and reports a stop event. stopPlayback below only asks the engine
	 * to stop playback.
	 */
	public void stop() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (myCaldalinPlayer != null) {
			LogUtils.i(TAG, "stopPlay");
			if (!myCaldalinPlayer.isStopped()) {
				myCaldalinPlayer.stop();
			}
			myCaldalinPlayer.destroySurfaceView();
		}
		switchView(Player.MEDIA_PLAYER_STATE_STOP, Player.MEDIA_PLAYER_STATE_STOP);
		addOttSpy(ECareStatisticStatus.stop);
	}

	public void stopPlayback() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (myCaldalinPlayer != null) {
			LogUtils.i(TAG, "stopPlayback");
			myCaldalinPlayer.stopPlayback();
		}
	}

	/**
	 * Resumes only if the engine is not already playing. The keep-screen-on flag is set either
	 * way.
	 */
	public void resume() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (myCaldalinPlayer != null && !myCaldalinPlayer.isPlaying()) {
			myCaldalinPlayer.resume();
		}
	}

	public void onPlayerPrepared() {
		if (myMediaController != null) {
			myMediaController.setEnabled(true);
		}
	}

	/**
	 * For movie-type listeners, it brings back the controller with a play button so the user can
	 * restart.
	 */
	public void onPlayerCompletion() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
			myMediaController.showAndUpdate();
			myMediaController.switchButton(MyMediaController.BUTTON_PLAY);
		}
	}

	public long getCurrentPosition() {
		if (myCaldalinPlayer != null) {
			return myCaldalinPlayer.getCurrentPosition();
		}
		return 0L;

	}

	/**
	 * A blocked view stays as it is. Otherwise the view switches to play and keeps the current
	 * state as the second argument.
	 */
	public void onPlayerSeekCompletion() {
		if (state != MEDIA_PLAYER_STATE_BLOCK) {
			switchView(Player.MEDIA_PLAYER_STATE_PLAY, state);
		}
	}

	/**
	 * Switches to the play view once the first video frame renders
	 * (MEDIA_INFO_VIDEO_RENDERING_START with extra 0). It returns false for every info code.
	 */
	public boolean onPlayerInfo(int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && extra == 0) {
			switchView(Player.MEDIA_PLAYER_STATE_PLAY, state);
		}
		return false;
	}

	/**
	 * Shows the controller with a play button at once, then picks the message only after an
	 * asynchronous connectivity check. The method returns true before that result arrives.
	 */
	public boolean onPlayerError(final int what, final int extra) {
		myMediaController.show();
		myMediaController.switchButton(MyMediaController.BUTTON_PLAY);

		new ConnectUtils().isOnline(new ConnectUtils.Callback() {
			@Override
			public void onResult(boolean isOnline) {
				if (!isOnline) {
					setErrorMessage(R.string.error_no_network_connection);
				} else {
					// With a connection, code 3 restarts playback from the engine's relative
					// position. Codes 404 and 405 show their own messages through switchToState.
					// Integer.MAX_VALUE shows a DRM message chosen by SDK level, and any other
					// code shows an unknown-playback error together with the stop state.
					switch (what) {
						case 3:
							startPlay(myCaldalinPlayer.getCurrentPositionRelative());
							break;
						case 404:
							setErrorMessage(R.string.video_player_status_stream_loading_error);
							break;
						case 405:
							setErrorMessage(R.string.error_lost_network_connection);
							break;
						case Integer.MAX_VALUE:
							int drmError = (Build.VERSION.SDK_INT > 18) ? R.string.drm_error_not_supported_higher_18 : R.string.drm_error_not_supported;
							setErrorMessageWithStopState(drmError);
							break;
						default:
							setErrorMessageWithStopState(R.string.error_playback_unknown);
							break;
					}
				}
			}
		});
		return true;
	}

	protected void setErrorMessage(int res) {
		setErrorMessage(activity.getString(res));
	}

	/**
	 * Sets the text and then moves to the error state through the subclass's switchToState.
	 */
	protected void setErrorMessage(String s) {
		Log.e(TAG, "setErrorMessage: " + s);
		errorView.setText(s);
		switchToState(MEDIA_PLAYER_STATE_ERROR);
	}

	/**
	 * Sets the text and switches the view directly to error with the stop state, without going
	 * through switchToState.
	 */
	private void setErrorMessageWithStopState(int res) {
		errorView.setText(activity.getString(res));
		switchView(MEDIA_PLAYER_STATE_ERROR, MEDIA_PLAYER_STATE_STOP);
	}

	/**
	 * Start time of the current buffering period, in milliseconds.
	 */
	long buffTime = 0;

	/**
	 * Shows the loading view on start and hides it on end, reporting the elapsed time. For
	 * example, a start at 1000 and an end at 3500 report 2500; a start reports 0. The callback's
	 * first argument is true in both cases.
	 */
	public void onPlayerBufferingUpdate(boolean start) {
		long buffDuration = 0;
		if (start) {
			buffTime = System.currentTimeMillis();
			loading.setVisibility(View.VISIBLE);
		} else {
			buffDuration = System.currentTimeMillis() - buffTime;
			loading.setVisibility(View.GONE);
		}
		if (callback != null)
			callback.onResult(true, buffDuration);
	}

	public void setControllerView(View view) {
		if (myMediaController != null) {
			myMediaController.setControllerView(view);
		}
	}

	/**
	 * Optional; it receives buffering durations and is set to null in onDestroy.
	 */
	protected Callback callback;

	public interface Callback {
		void onResult(boolean start, Long time);
	}

	public ControlSmartPlayer getControlSmartPlayer() {
		return myCaldalinPlayer;
	}

	protected abstract void initImageLayout();
	protected abstract void initIconFetcher();

	protected abstract boolean isOffline();

	protected abstract void setImageLayoutOnTouchListener(View.OnTouchListener listener);

	public abstract void startAddOttSpy();

	protected abstract void addOttSpy(ECareStatisticStatus event);

	protected abstract String getIconFullUrl(String icon);

	/**
	 * Takes a pair of codes, such as (ERROR, STOP) in setErrorMessageWithStopState and (PLAY,
	 * state) after a seek completes.
	 */
	protected abstract void switchView(int mediaPlayState, int mediaState);

	protected abstract void onDragPlayerStart(View view, MotionEvent event);

	protected abstract void onDragPlayer(View view, MotionEvent event);
	protected abstract void onDragPlayerFinished(View view, MotionEvent event);

	protected abstract void toPreviewSize();

	protected abstract void setVideoAnimateSize(boolean toFullScreen, boolean toPipScreen);

	protected abstract void updatePlayerLayout();

	protected abstract int getMediaPlayerFor();

	/**
	 * A single-argument overload, separate from onPlayerError(int, int) above, which handles
	 * engine errors here.
	 */
	public abstract void onPlayerError(int error);

	protected abstract void setImageLayoutBitmap(final Bitmap bitmap);

	/**
	 * Used by setErrorMessage and by the error dialog's OK button to enter the error state.
	 */
	protected abstract void switchToState(int state);

	public abstract void startNewUrl(long seek);

	public abstract void startFirstUrl(long seek);

}
