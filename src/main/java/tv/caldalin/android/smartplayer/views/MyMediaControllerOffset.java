/*
 * Converts device time to server time using the pair of times recorded at authorization. The
 * offset is server time minus device time, and "now" is the current device time plus that offset.
 * The instance methods read all three times from channelPlayerListener, so it must be set.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;

public abstract class MyMediaControllerOffset extends MyMediaControllerBitrate {

    public MyMediaControllerOffset(Context context) {
        super(context);
    }
    
    public MyMediaControllerOffset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerOffset(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void getGlobalTimeOffset() {
        getGlobalTimeOffset(channelPlayerListener.getAuthorizeServerTime(), channelPlayerListener.getAuthorizeDeviceTime());
    }

    public long getNowTime() {
        return getNowTime(channelPlayerListener.getAuthorizeServerTime(), channelPlayerListener.getAuthorizeDeviceTime(), channelPlayerListener.getNowDeviceTime());
    }

    /**
     * Example: server 1,000,000 and device 999,000 at authorization give an offset of 1,000 ms, so
     * a device time of 1,005,000 yields 1,006,000.
     */
    public static long getNowTime(long authorizeServerTime, long authorizeDeviceTime, long nowDeviceTime) {
        return nowDeviceTime + getGlobalTimeOffset(authorizeServerTime, authorizeDeviceTime);
    }

    public static long getNowTime(ChannelPlayerListener channelPlayerListener) {
        return getNowTime(channelPlayerListener.getAuthorizeServerTime(), channelPlayerListener.getAuthorizeDeviceTime(), channelPlayerListener.getNowDeviceTime());
    }

    public static int getGlobalTimeOffset(ChannelPlayerListener channelPlayerListener) {
        // Integer division truncates toward zero, so an offset of -1,500 ms becomes -1 s.
        return (int) (getGlobalTimeOffset(channelPlayerListener.getAuthorizeServerTime(), channelPlayerListener.getAuthorizeDeviceTime()) / 1000);
    }

    public static  long getGlobalTimeOffset(long authorizeServerTime, long authorizeDeviceTime) {
        return authorizeServerTime - authorizeDeviceTime;
    }
}
