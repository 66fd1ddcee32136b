/*
 * Binds the Stb toolbar's views, routes EToolbarElement tags to them, and keeps a date-time label
 * refreshed about once per second. initToolbars stores the activity and starts a java.util.Timer
 * whose task, on the timer's own thread, only posts an empty message; the Handler callback then
 * writes the formatted current time into mTvTime, or tears down the timer, task and handler once
 * the activity is gone. Only STB_TOOLBAR addresses the toolbar itself; BTN_BACK, BTN_TURN and
 * BTN_LOGOUT address buttons, and other tags become no-ops or return null.
 */
package tv.caldalin.android.lime.mobile.ui.base.utils.toolbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import tv.caldalin.android.lime.mobile.R;

public class ToolbarStbManager extends AToolbarOverall<EToolbarElement> {

    protected Toolbar mToolbarStb;

    protected ImageButton mBtnTvBack;
    protected ImageButton mBtnTvTurn;
    protected Button mBtnTvLogout;
    protected TextView mTvTime;
    protected TextView mTvTitle;
    protected View mViewDividerLeft;
    protected View mViewDividerRight;
    /**
     * Joda pattern: two-digit day, full month name in the default locale, 24-hour time, e.g. 05
     * March, 14:07.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("dd MMMMM, HH:mm");

    /**
     * Both are replaced by startTimer and cleared by the handler callback when the activity goes
     * away.
     */
    private LabelTimerTask mLabelTimerTask;
    private Timer mTimer;

    protected Activity mActContext;

    @Override
    public void initToolbars(View rootView, final Activity context) {
        // If the layout has no toolbarStb, the activity is not stored and no timer starts, so the
        // time label never updates.
        mToolbarStb = rootView.findViewById(R.id.toolbarStb);
        if (mToolbarStb != null) {
            mToolbarStb.hideOverflowMenu();

            mBtnTvTurn = mToolbarStb.findViewById(R.id.btnStbTurn);
            mBtnTvBack = mToolbarStb.findViewById(R.id.btnStbBack);
            mBtnTvLogout = mToolbarStb.findViewById(R.id.btnStbLogout);
            mTvTime = mToolbarStb.findViewById(R.id.tvStbTime);
            mTvTitle = mToolbarStb.findViewById(R.id.tvStbTitle);
            mViewDividerLeft = mToolbarStb.findViewById(R.id.viewDividerLeft);
            mViewDividerRight = mToolbarStb.findViewById(R.id.viewDividerRight);

            mToolbarStb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return context.onOptionsItemSelected(item);
                }
            });

            // Kept so each tick can check whether the activity is finishing or being recreated
            // before touching views.
            mActContext = context;
            startTimer();
        }
    }


    @Override
    public void setOnClickListenerForElement(EToolbarElement pElementTag, View.OnClickListener pListener) {
        // Tags without a matching button here, such as BTN_NAVIGATION or EXPANDED_MENU, are
        // ignored.
        switch (pElementTag) {
            case BTN_BACK:
                if (mBtnTvBack != null) mBtnTvBack.setOnClickListener(pListener);
                break;

            case BTN_TURN:
                if (mBtnTvTurn != null) mBtnTvTurn.setOnClickListener(pListener);
                break;

            case BTN_LOGOUT:
                if (mBtnTvLogout != null) mBtnTvLogout.setOnClickListener(pListener);
                break;
            default:
                break;
        }
    }

    /**
     * Показ элемента на toolbar'е
     */
    @Override
    public void showViewElement(EToolbarElement pElementTag) {
        switch (pElementTag) {
            case BTN_BACK:
                showView(mBtnTvBack);
                break;

            case BTN_TURN:
                showView(mBtnTvTurn);
                break;

            case BTN_LOGOUT:
                // The logout button and the right divider are shown together, and hidden together
                // below.
                showView(mBtnTvLogout);
                showView(mViewDividerRight);
                break;

            case STB_TOOLBAR:
                showView(mToolbarStb);
                break;

            default:
                break;
        }
    }

    /**
     * Скрываем элемент на toolbar'е
     */
    @Override
    public void hideViewElement(EToolbarElement pElementTag) {
        switch (pElementTag) {
            case BTN_BACK:
                hideView(mBtnTvBack);
                break;

            case BTN_TURN:
                hideView(mBtnTvTurn);
                break;

            case BTN_LOGOUT:
                hideView(mBtnTvLogout);
                hideView(mViewDividerRight);
                break;

            case STB_TOOLBAR:
                hideView(mToolbarStb);
                break;

            default:
                break;
        }
    }

    @Override
    public void inflateToolbar(EToolbarElement pElementTag, int pMenu) {
        switch (pElementTag) {
            case STB_TOOLBAR:
                inflateToolbar(mToolbarStb, pMenu);
                break;

            default:
                break;
        }
    }

    @Override
    public MenuItem getItemMenuFromToolbar(EToolbarElement pElementTag, int pItemId) {
        switch (pElementTag) {
            case STB_TOOLBAR:
                // Only STB_TOOLBAR looks up items; findItem gives null when no item has that id.
                return mToolbarStb.getMenu().findItem(pItemId);

            default:
                break;
        }

        return null;
    }

    @Override
    public void setToolbarOnMenuItemClickListener(EToolbarElement pElementTag, Toolbar.OnMenuItemClickListener pListener) {
        switch (pElementTag) {
            case STB_TOOLBAR:
                // Replaces the listener from initToolbars, which forwarded clicks to the activity.
                mToolbarStb.setOnMenuItemClickListener(pListener);
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(EToolbarElement pElementTag, int pTitleId) {
        // -1 means no title: the text becomes empty and the left divider is hidden; any other id
        // sets the text and shows it. The divider is toggled even when mTvTitle was not found.
        switch (pElementTag) {
            case STB_TOOLBAR:
                if (mTvTitle != null) {
                    if (pTitleId != -1) mTvTitle.setText(pTitleId);
                    else mTvTitle.setText("");
                }
                if (pTitleId != -1) showView(mViewDividerLeft);
                else hideView(mViewDividerLeft);
                break;
        }
    }

    @Override
    public void setExpandedText(EToolbarElement pElementTag, CharSequence pText) {
        // -- not using for Stb toolbar
    }

    @Override
    public void setTitle(EToolbarElement pElementTag, String pTitleName) {
        switch (pElementTag) {
            case STB_TOOLBAR:
                if (mTvTitle != null) mTvTitle.setText(pTitleName);
                // TextUtils.isEmpty is true for both null and "", so either hides the left
                // divider.
                if (!TextUtils.isEmpty(pTitleName)) showView(mViewDividerLeft);
                else hideView(mViewDividerLeft);
                break;

            default:
                break;
        }
    }

    @Override
    public void setIdViewFocusedFromBackBtn(EToolbarElement pElementTag, int pIdViewForFocus) {
        // Overrides the base no-op: both back and turn buttons get the same focus-down target, so
        // D-pad down from either lands on that view.
        switch (pElementTag) {
            case BTN_BACK:
                if (mBtnTvBack != null) mBtnTvBack.setNextFocusDownId(pIdViewForFocus);
                if (mBtnTvTurn != null) mBtnTvTurn.setNextFocusDownId(pIdViewForFocus);
                break;

            default:
                break;
        }
    }

    @Override
    public View getViewElement(EToolbarElement pElementTag) {
        // Only BTN_BACK yields a view; everything else returns null.
        switch (pElementTag) {
            case BTN_BACK:
                if (mBtnTvBack != null) return mBtnTvBack;
                break;

            default:
                break;
        }

        return null;
    }

    @Override
    public Toolbar getMainToolbar() {
        return mToolbarStb;
    }


    private void showView(View pView) {
        if (pView != null) pView.setVisibility(View.VISIBLE);
    }

    private void hideView(View pView) {
        if (pView != null) pView.setVisibility(View.GONE);
    }

    /**
     * Cancels any earlier timer so a repeated initToolbars does not leave two timers ticking.
     * Delay 0 and period 1000 ms give an update at once, then one roughly every second.
     */
    private void startTimer() {
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        mLabelTimerTask = new LabelTimerTask();
        mTimer.schedule(mLabelTimerTask, 0, 1000);
    }

    /**
     * Таймер для установки времени на лейбле
     */
    private class LabelTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts; the view update happens in the handler
            // callback. The null check covers a handler already cleared by the callback.
            if (mUpdateTimeHandler != null) {
                mUpdateTimeHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Handler(Callback) binds to the Looper of the thread running this field initializer, i.e. the
     * one constructing the manager, and throws if that thread has no Looper.
     */
    private Handler mUpdateTimeHandler = new android.os.Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message pMessage) {
            // Once the activity is gone, finishing or being recreated, the timer and task are
            // cancelled and the handler dropped, which ends the ticks; no later update touches the views.
            if ((mActContext == null) || (mActContext.isFinishing())
                    || (mActContext.isChangingConfigurations())) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mLabelTimerTask != null) {
                    mLabelTimerTask.cancel();
                    mLabelTimerTask = null;
                }
                mUpdateTimeHandler = null;
            } else {
                if (mTvTime != null) {
                    // currentTimeMillis is printed in the formatter's default time zone.
                    mTvTime.setText(TIME_FORMATTER.print(System.currentTimeMillis()));
                }
            }
            // Returning true marks the message handled, so Handler.handleMessage is not called as
            // well.
            return true;
        }
    });
}
