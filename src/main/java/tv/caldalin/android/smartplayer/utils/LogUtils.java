/*
 * Static logging front end. The overloads that take a tag string or a class all reduce to the five
 * level methods that take a Throwable, and those methods have empty bodies, so no call here
 * produces output. The class overloads take their tag from the simple class name. getMethodName
 * reads a method name from the current thread's stack.
 */
package tv.caldalin.android.smartplayer.utils;

import android.os.Build;

public class LogUtils
{
    public static final String TAG = "SmartPlayer";
    public static final boolean LOG_ENABLE = false;
    private static final int CLIENT_CODE_STACK_INDEX_ANDROID_5 = 3;
    private static final int CLIENT_CODE_STACK_INDEX_ANDROID_4 = 4;

    public static void printStackTrace()
    {
    }

    public static void e(String tag, String msg, Throwable tr)
    {
    }

    public static void i(String tag, String msg, Throwable tr)
    {
    }

    public static void v(String tag, String msg, Throwable tr)
    {
    }

    public static void d(String tag, String msg, Throwable tr)
    {
    }

    public static void w(String tag, String msg, Throwable tr)
    {
    }

    public static void e(String tag, String msg)
    {
        e(tag, msg, null);
    }

    public static void i(String tag, String msg)
    {
        i(tag, msg, null);
    }

    public static void v(String tag, String msg)
    {
        v(tag, msg, null);
    }

    public static void d(String tag, String msg)
    {
        d(tag, msg, null);
    }

    public static void w(String tag, String msg)
    {
        w(tag, msg, null);
    }

    public static void e(Class<?> clazz, String msg)
    {
        e(getSimpleName(clazz), msg, null);
    }

    public static void i(Class<?> clazz, String msg)
    {
        i(getSimpleName(clazz), msg, null);
    }

    public static void v(Class<?> clazz, String msg)
    {
        v(getSimpleName(clazz), msg, null);
    }

    public static void d(Class<?> clazz, String msg)
    {
        d(getSimpleName(clazz), msg, null);
    }

    public static void w(Class<?> clazz, String msg)
    {
        w(getSimpleName(clazz), msg, null);
    }

    /**
     * Returns the name unchanged, with no prefix or truncation.
     */
    public static String getTag(String className)
    {
        return className;
    }

    /**
     * Uses stack frame 3 only when the SDK level is exactly 21, and frame 4 on every other level,
     * including 22 and above. A stack shallower than the chosen index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMethodName()
    {
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ? CLIENT_CODE_STACK_INDEX_ANDROID_5 : CLIENT_CODE_STACK_INDEX_ANDROID_4];
        return traceElement.getMethodName();
    }

    public static String getSimpleName(Class<?> clazz)
    {
        return clazz.getSimpleName();
    }
}
