/*
 * Turns a seek request from the controller into a player jump: movies jump relative at once, while
 * live channels follow rules set by the EPG type and the channel's start position. seekTo is the
 * only entry point. It clears the inherited pauseTime first and returns false when the current EPG
 * type does not allow the jump. The constructors only pass through to MyMediaControllerOffset.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.listener.PlayerListener;

public abstract class MyMediaControllerSeek extends MyMediaControllerOffset {
	public static String TAG = MyMediaControllerSeek.class.getSimpleName();
	
	protected boolean seekTo(int offset) {
		pauseTime = 0L;
		
		// A zero offset becomes 1, so a call never asks the player for a zero-length jump.
		if (0 == offset) {
			offset = 1;
		}

		// TYPE_MOVIE seeks relative straight away, skipping every live-channel rule below.
		if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
			playerListener.seekToRelative(offset);
			return true;
		}
		
		// Live video type
		long currentPosition = getNowTime();

		// EPG types 0 and 2 go on to the rules below the switch. Type 1 is decided entirely inside
		// it, and any other type refuses the seek.
		switch (channelPlayerListener.getEpgType()) {
		case 0:
		case 2:
			break;

		case 1: {
			// Type 1 only seeks when the offset is below the time elapsed since the start
			// position. For example, now 5000 and start 2000 allow offsets below 3000.
			if (offset < (currentPosition - channelPlayerListener.getStartPosition())) {
				channelPlayerListener.switchEpgTypeToPrevious(offset);
				pauseTime = currentPosition;
				playerListener.onControllerPlay(offset);
				controlSmartPlayerListener.seekToRelative(offset);

				return true;
			}

			return false;
		}

		default:
			return false;
		}

		// For the ALTEOX variant in EPG type 0, the stream is reloaded from the EPG URL at the
		// offset rather than seeking within the current one.
		if (EAppVariant.ALTEOX == playerListener.getAppVariant() && channelPlayerListener.getEpgType() == 0) {
			controlSmartPlayerListener.setSeeking();
			controlSmartPlayerListener.setVideoPath(channelPlayerListener.getEpgTypeUrl(), offset);

			return true;
		}

		// Offsets beyond the elapsed span either clamp to the fake-record limit or return to live.
		if (offset < (currentPosition - channelPlayerListener.getStartPosition())) {
			controlSmartPlayerListener.seekToRelative(offset);
		} else {
			if (channelPlayerListener.isFakeRecordMode()) {
				offset = channelPlayerListener.getAllowedPositionForFakeRecordMode();
				controlSmartPlayerListener.seekToRelative(offset);
			} else {
				channelPlayerListener.switchToLive();
			}
		}

		playerListener.addMediaPosition();

		return true;
	}

	public MyMediaControllerSeek(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyMediaControllerSeek(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMediaControllerSeek(Context context) {
		super(context);
	}
}
