/*
 * Wraps android.util.Log behind one volatile switch that starts off, so every level, exception
 * included, prints nothing until init(true) runs. The one-argument overloads use the default tag.
 */
package fusion.mj.communal.core.utils;

import android.util.Log;

/**
 * android.util.Log wrapper. Nothing is printed until init(true) is called.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "fusion_sdk";

    private static volatile boolean show = false;

    public static void init(boolean showLog) {
        show = showLog;
    }

    public static void debug(String tag, String msg) {
        if (show) {
            // String.valueOf prints a null message as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (show) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (show) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (show) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (show) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void exception(String tag, Throwable t) {
        if (show) {
            // The Throwable's own text is the message, and its stack trace is logged with it.
            Log.e(tag, String.valueOf(t), t);
        }
    }
}
