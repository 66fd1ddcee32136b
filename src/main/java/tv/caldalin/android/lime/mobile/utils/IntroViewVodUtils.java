/*
 * Gates playback of a paid VOD movie that has not been bought, letting the viewer watch a limited
 * intro before a purchase is requested. getIntroViewVodState picks the intro length from purchase
 * status, cost and film duration. IntroViewMessageThread starts its own Looper and creates an
 * IntroViewHandler on it. The handler polls the player position once a second, shows a warning
 * once 30 seconds before the limit, and at the limit calls ISendBuyEvent.sendBuy. Polling ends
 * when the limit is reached, when stopHandler clears the queue, or at once for states that have no
 * intro limit.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.smartplayer.player.MoviePlayer;

public class IntroViewVodUtils {

    /**
     * Durations in seconds, compared both with film duration and with the playback position after
     * it is converted from milliseconds.
     */
    public static int MINUTES_FIVE = 5 * 60;
    public static int MINUTES_THREE = 3 * 60;
    public static int MINUTES_ONE = 1 * 60;
    public static int MINUTES_FIFTEEN = 15 * 60;
    public static int MINUTES_THIRTY = 30 * 60;

    /**
     * Warning thresholds 30 seconds before each limit, e.g. 300 - 30 = 270 for the five-minute
     * intro.
     */
    public static int MINUTES_FIVE_WITHOUT_THIRTY_SECONDS = MINUTES_FIVE - 30;
    public static int MINUTES_THREE_WITHOUT_THIRTY_SECONDS = MINUTES_THREE - 30;
    public static int MINUTES_ONE_WITHOUT_THIRTY_SECONDS = MINUTES_ONE - 30;

    /**
     * What codes for the handler's messages; handleMessage passes any other code to the base
     * Handler.
     */
    private static final int MESSAGE_SIMPLE_UPDATE = 100;
    private static final int MESSAGE_START_INTRO_VIEW = 101;
    private static final int MESSAGE_WARNING_INTRO_VIEW = 102;
    private static final int MESSAGE_STOP_INTRO_VIEW = 103;

    /**
     * Purchase status is checked before cost, so a purchased movie is STATE_PURCHASED even when
     * its cost is 0. Duration is then bucketed with inclusive upper bounds: 300 gives no intro
     * view, 600 gives one minute, 1200 gives three minutes, and anything over 1800 gives five
     * minutes. A negative duration matches none of the ranges and falls through to five minutes.
     */
    public static IntroViewVodState getIntroViewVodState(MovieDomain movieDomain, CostAndDescription costAndDescription) {
        if (movieDomain.isPurchased()) {
            return IntroViewVodState.STATE_PURCHASED;
        }
        if (costAndDescription.getCost() == 0) {
            return IntroViewVodState.STATE_FREE;
        }
        int duration = movieDomain.getFilmDuration();

        if (duration >= 0 && duration <= MINUTES_FIVE) {
            return IntroViewVodState.STATE_NOT_PURCHASED_NO_INTRO_VIEW;
        } else if (duration > MINUTES_FIVE && duration <= MINUTES_FIFTEEN) {
            return IntroViewVodState.STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW;
        } else if (duration > MINUTES_FIFTEEN && duration <= MINUTES_THIRTY) {
            return IntroViewVodState.STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW;
        } else {
            return IntroViewVodState.STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW;
        }
    }

    /**
     * Runs on the looper of the thread that creates it, which is IntroViewMessageThread.run.
     * mIntroViewVodState selects the limit checked in analyzePosition.
     */
    private static class IntroViewHandler extends Handler {

        private IntroViewVodState mIntroViewVodState;
        private ABaseActivity mContext;
        private ISendBuyEvent mListener;
        private MoviePlayer mMoviePlayer;

        private final int MILLISECUNDES_IN_SECUNDE = 1_000;

        /**
         * Set once the warning is queued, so the warning appears only once per handler; the second
         * constructor can start it as true.
         */
        private boolean warningMessageShowed = false;

        public IntroViewHandler(ABaseActivity context, IntroViewVodState introViewVodState, ISendBuyEvent listener,
                                ControlZalaMoviePlayer controlMyMovieMediaPlayer) {
            this.mIntroViewVodState = introViewVodState;
            this.mMoviePlayer = controlMyMovieMediaPlayer.getMoviePlayerInstance(context);
            this.mContext = context;
            this.mListener = listener;
        }

        public IntroViewHandler(ABaseActivity context, IntroViewVodState introViewVodState, ISendBuyEvent listener,
                                ControlZalaMoviePlayer controlMyMovieMediaPlayer, boolean wasWarningded) {
            this.mIntroViewVodState = introViewVodState;
            this.mMoviePlayer = controlMyMovieMediaPlayer.getMoviePlayerInstance(context);
            this.mContext = context;
            this.mListener = listener;
            this.warningMessageShowed = wasWarningded;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SIMPLE_UPDATE:
                    // The player position is read on the UI thread. analyzePosition then posts its
                    // follow-up messages back to this handler's looper.
                    mContext.runOnUiThread(() -> {
                        analyzePosition((int) mMoviePlayer.getCurrentPosition());
                    });
                    return;
                case MESSAGE_START_INTRO_VIEW:
                    startIntroView();
                    return;
                case MESSAGE_WARNING_INTRO_VIEW:
                    showWarningMessage();
                    return;
                case MESSAGE_STOP_INTRO_VIEW:
                    introViewIsOver();
                    return;
            }
            super.handleMessage(msg);
        }

        /**
         * Begins polling after a one-second delay; each poll schedules the next one itself.
         */
        private void startIntroView() {
            sendEmptyMessageDelayed(MESSAGE_SIMPLE_UPDATE, MILLISECUNDES_IN_SECUNDE);
        }

        /**
         * Converts milliseconds to whole seconds. For the three-minute state, a position of 150500
         * ms gives 150 s, which is at least 150, so the warning is queued once; at 180000 ms the
         * stop message is queued and no further poll is scheduled. States with no case here
         * schedule no further poll, so polling ends after the first check.
         */
        private void analyzePosition(int currPos) {

            int seconds = currPos / 1000;
            switch (mIntroViewVodState) {
                case STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW:
                    if (seconds >= MINUTES_ONE) {
                        sendEmptyMessage(MESSAGE_STOP_INTRO_VIEW);
                        return;
                    } else if (seconds >= MINUTES_ONE_WITHOUT_THIRTY_SECONDS) {
                        if (!warningMessageShowed) {
                            sendEmptyMessage(MESSAGE_WARNING_INTRO_VIEW);
                            warningMessageShowed = true;
                        }
                    }
                    sendEmptyMessageDelayed(MESSAGE_SIMPLE_UPDATE, MILLISECUNDES_IN_SECUNDE);
                    break;
                case STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW:
                    if (seconds >= MINUTES_THREE) {
                        sendEmptyMessage(MESSAGE_STOP_INTRO_VIEW);
                        return;
                    } else if (seconds >= MINUTES_THREE_WITHOUT_THIRTY_SECONDS) {
                        if (!warningMessageShowed) {
                            sendEmptyMessage(MESSAGE_WARNING_INTRO_VIEW);
                            warningMessageShowed = true;
                        }
                    }
                    sendEmptyMessageDelayed(MESSAGE_SIMPLE_UPDATE, MILLISECUNDES_IN_SECUNDE);
                    break;
                case STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW:
                    if (seconds >= MINUTES_FIVE) {
                        sendEmptyMessage(MESSAGE_STOP_INTRO_VIEW);
                        return;
                    } else if (seconds >= MINUTES_FIVE_WITHOUT_THIRTY_SECONDS) {
                        if (!warningMessageShowed) {
                            sendEmptyMessage(MESSAGE_WARNING_INTRO_VIEW);
                            warningMessageShowed = true;
                        }
                    }
                    sendEmptyMessageDelayed(MESSAGE_SIMPLE_UPDATE, MILLISECUNDES_IN_SECUNDE);
                    break;
            }
        }

        /**
         * Reached once per poll chain, because the stop branch returns without scheduling another
         * update.
         */
        private void introViewIsOver() {
            mListener.sendBuy();
        }

        private void showWarningMessage() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContext.showMessageOnTop(R.string.message_purchase_intro_view_warning);
                }
            });
        }

        public boolean isWarningShowed() {
            return warningMessageShowed;
        }
    }

    /**
     * The first three values mean no intro limit; the last three carry limits of one, three and
     * five minutes.
     */
    public enum IntroViewVodState {
        STATE_PURCHASED,
        STATE_FREE,
        STATE_NOT_PURCHASED_NO_INTRO_VIEW,
        STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW,
        STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW,
        STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW
    }

    /**
     * Owns the handler's looper. run must have executed before isLastEtap is called, because it is
     * run that assigns mIntroViewHandler.
     */
    public static class IntroViewMessageThread extends Thread {

        private IntroViewHandler mIntroViewHandler;
        private IntroViewVodState mIntroViewVodState;
        private ABaseActivity mContext;
        private ISendBuyEvent mListener;
        private ControlZalaMoviePlayer mControlMyMovieMediaPlayer;
        /**
         * When true, the handler is created already marked as warned, so this run shows no
         * warning.
         */
        private boolean mLastEtap;

        public IntroViewMessageThread(ABaseActivity context, IntroViewVodState introViewVodState, ISendBuyEvent sendBuyListener,
                                      ControlZalaMoviePlayer controlMyMovieMediaPlayer) {
            mIntroViewVodState = introViewVodState;
            mContext = context;
            mListener = sendBuyListener;
            mControlMyMovieMediaPlayer = controlMyMovieMediaPlayer;
        }

        public IntroViewMessageThread(ABaseActivity context, IntroViewVodState introViewVodState, ISendBuyEvent sendBuyListener,
                                      ControlZalaMoviePlayer controlMyMovieMediaPlayer, boolean lastEtap) {
            mIntroViewVodState = introViewVodState;
            mContext = context;
            mListener = sendBuyListener;
            mControlMyMovieMediaPlayer = controlMyMovieMediaPlayer;
            mLastEtap = lastEtap;
        }

        /**
         * Passing null removes every pending message and callback, which ends the polling chain;
         * the looper itself keeps running.
         */
        public void stopHandler() {
            if (mIntroViewHandler != null) {
                mIntroViewHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Reports whether the warning has been queued, a value that can be passed back as lastEtap
         * when a new thread is created.
         */
        public boolean isLastEtap() {
            return mIntroViewHandler.isWarningShowed();
        }

        @Override
        public void run() {
            Looper.prepare();
            if (mLastEtap) {
                mIntroViewHandler = new IntroViewHandler(mContext, mIntroViewVodState, mListener, mControlMyMovieMediaPlayer, mLastEtap);
            } else {
                mIntroViewHandler = new IntroViewHandler(mContext, mIntroViewVodState, mListener, mControlMyMovieMediaPlayer);
            }
            // The start message is queued before loop() begins; it is handled once the loop
            // starts.
            mIntroViewHandler.sendEmptyMessage(MESSAGE_START_INTRO_VIEW);
            Looper.loop();
        }
    }

    public interface ISendBuyEvent {
        void sendBuy();
    }

    public interface ICostLoaderListener {
        void onCostLoaded(CostAndDescription costAndDescription);
    }
}
