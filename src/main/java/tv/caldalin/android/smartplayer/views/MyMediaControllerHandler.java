/*
 * Runs the controller's timed behaviour through one Handler created in initHandler. A fade-out
 * message hides the controller. A progress message redraws the playback position and reposts
 * itself every 990 ms while resumed. An EPG message refreshes channel guide progress and reposts
 * itself every 1000 ms until stopUnavailableContent reports true. messageRestart and messageRemove
 * let other code post and cancel these messages, and messageRestart first clears any pending
 * message of the same kind so restarts do not stack. mHandler must exist before any of these
 * methods run.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import tv.caldalin.android.smartplayer.listener.PlayerListener;

public abstract class MyMediaControllerHandler extends MyMediaControllerUpdate {

    protected Handler mHandler;

    public MyMediaControllerHandler(Context context) {
        super(context);
    }

    public MyMediaControllerHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerHandler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void initHandler() {
        // The no-argument Handler constructor binds to the Looper of the thread calling
        // initHandler, so every message below runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                
                    case MESSAGE_FADE_OUT:
                        hide();
                        break;
                    case MESSAGE_SHOW_PROGRESS_IN_EPG:
                        if (playerListener != null) {
                            // EPG progress is redrawn only for channels. The repost below happens
                            // for every player type, so the loop keeps running for movies too.
                            if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
                                updatePlayedEpgProgress();
                                updatePlayedOnlineEpgProgress();
                            }
                        }
                        
                        // Returning true ends the EPG loop, because no further message is posted.
                        if (!stopUnavailableContent()) {
                            messageRestart(MyMediaControllerContent.MESSAGE_SHOW_PROGRESS_IN_EPG, SHOW_PROGRESS_IN_EPG_TIMEOUT);
                        }
                        break;

                    case MESSAGE_SHOW_PROGRESS:
                        if (!dragging && getVisibility() == View.VISIBLE && controlSmartPlayerListener != null) {
                            // Redraws while playing or while not yet prepared; a prepared but
                            // paused player keeps its last shown position.
                            if (controlSmartPlayerListener.isPlaying() || !controlSmartPlayerListener.isPrepared()) {
                                updateProgress();
                            }
                        }
                        
                        // The repost does not depend on whether the redraw above ran, so hiding
                        // the controller or dragging only pauses redrawing while the loop keeps
                        // ticking.
                        if (resume) {
                            Message newMsg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                            sendMessageDelayed(newMsg, SHOW_PROGRESS_TIMEOUT);
                        }

                        // Runs on every tick, including ticks that skipped the redraw.
                        stopUnavailableLive();
                        break;

                }
            }
        };
    }

    @Override
    public void messageRestart(int message, int millis) {
        switch (message) {
        
            case MESSAGE_FADE_OUT:
                mHandler.removeMessages(MESSAGE_FADE_OUT);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_FADE_OUT), millis);
                break;

            case MESSAGE_SHOW_PROGRESS:
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                // The millis argument is ignored for this message; the progress loop always
                // restarts at once.
                mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS); // Default delay is 0
                break;

            case MESSAGE_SHOW_PROGRESS_IN_EPG:
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS_IN_EPG);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_SHOW_PROGRESS_IN_EPG), millis);
                break;
        }
    }

    @Override
    public void messageRemove(int message) {
        switch (message) {
        
            case MESSAGE_FADE_OUT:
                mHandler.removeMessages(MESSAGE_FADE_OUT);
                break;

            case MESSAGE_SHOW_PROGRESS:
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                break;

            case MESSAGE_SHOW_PROGRESS_IN_EPG:
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS_IN_EPG);
                break;
        }
    }

    public void messageRemoveAll() {
        mHandler.removeMessages(MESSAGE_FADE_OUT);
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS_IN_EPG);
    }

    /**
     * Progress starts immediately, the fade-out follows after 7000 ms, and the first EPG tick
     * comes after 1500 ms, then every 1000 ms.
     */
    public void messageRestartAll() {
        messageRestart(MESSAGE_SHOW_PROGRESS, 0);
        messageRestart(MESSAGE_FADE_OUT, CONTROLLER_FADE_OUT_TIMEOUT);
        messageRestart(MESSAGE_SHOW_PROGRESS_IN_EPG, 1500);
    }
}
