/*
 * Thin wrapper over android.util.Log that writes a message only when the configured level is at
 * least the level of the call. Overloads without a tag use the class's simple name, and overloads
 * without an exception pass null, which selects the two-argument Log call. debugThisMethod reads
 * the current stack to log a calling method's name.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.os.Build;
import android.util.Log;

/**
 * Class for logging messages.
 */
public abstract class Logger {
    /**
     * Index of the calling method in the current thread's stack trace. API 21 uses
     * CLIENT_CODE_STACK_INDEX_ANDROID_5, all other versions use CLIENT_CODE_STACK_INDEX_ANDROID_4.
     */
    private static final int CLIENT_CODE_STACK_INDEX_ANDROID_4 = 4;
    private static final int CLIENT_CODE_STACK_INDEX_ANDROID_5 = 3;
    private static final String TAG = Logger.class.getSimpleName();
    /**
     * Resolved once at class load; with NONE, whose value is 0, every logging method returns
     * without writing anything.
     */
    private static ELevel logLevel = getLevelByConfig("NONE");

    /**
     * Log level; messages are written only when the configured level is at least the message level.
     */
    enum ELevel {
        /**
         * Levels are compared by their numeric value, so a configured INFO (3) also lets ERROR and
         * WARNING through, but not VERB or DEBUG.
         */
        NONE(0), ERROR(1), WARNING(2), INFO(3), VERB(4), DEBUG(5);

        public int level;

        ELevel(int l) {
            level = l;
        }
    }

    /**
     * An unknown name prints the stack trace and falls back to NONE, which disables logging.
     */
    private static ELevel getLevelByConfig(String levelName) {
        try {
            return ELevel.valueOf(levelName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return ELevel.NONE;
        }
    }


    /**
     * A null exception selects the two-argument Log.e, so no throwable is attached.
     */
    public static void e(String tag, String message, Throwable exception) {
        if (logLevel.level >= ELevel.ERROR.level) {
            if (exception == null) {
                Log.e(tag, message);
            } else {
                Log.e(tag, message, exception);
            }
        }
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void w(String tag, String message, Throwable exception) {
        if (logLevel.level >= ELevel.WARNING.level) {
            if (exception == null) {
                Log.w(tag, message);
            } else {
                Log.w(tag, message, exception);
            }
        }
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void i(String tag, String message) {
        if (logLevel.level >= ELevel.INFO.level) {
            Log.i(tag, message);
        }
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void v(String tag, String message) {
        if (logLevel.level >= ELevel.VERB.level) {
            Log.v(tag, message);
        }
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void d(String tag, String message) {
        if (logLevel.level >= ELevel.DEBUG.level) {
            Log.d(tag, message);
        }
    }

    public static void d(String message) {
        d(TAG, message);
    }

    /**
     * Logs the method name at a fixed stack index that depends on the SDK level. Calling through
     * the Class overload adds one frame between the caller and this lookup.
     */
    public static void debugThisMethod(String tag) {
        if (logLevel.level >= ELevel.DEBUG.level) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (Build.VERSION.SDK_INT == 21) {
                Log.d(tag, stackTraceElements[CLIENT_CODE_STACK_INDEX_ANDROID_5].getMethodName());
            } else {
                Log.d(tag, stackTraceElements[CLIENT_CODE_STACK_INDEX_ANDROID_4].getMethodName());
            }
        }
    }

    public static void debugThisMethod(Class<?> clazz) {
        debugThisMethod(clazz.getSimpleName());
    }


}
