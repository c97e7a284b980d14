package com.renledex.xiangshui.utils;

import android.util.Log;

import com.renledex.xiangshui.utils.configs.SleepConfig;

/**
 * Wrappers around android.util.Log that write nothing while logEnable is false.
 */
public class LogUtil {

    private static final String TAG = "xiangshui";
    private static final String TAG_TEMP = "xiangshui_temp";

    /**
     * Logging is off in the release environment; WebUrlConfig.initEnvironment sets it again for
     * the environment it chooses.
     */
    public static boolean logEnable = SleepConfig.PACKAGE_ENVIRONMENT != 3;

    public static void d(String msg) {
        if (logEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logEnable) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logEnable) {
            Log.w(tag, msg);
        }
    }

    /**
     * Logs as an error, prefixed with the file and line of the caller, which are taken from a new
     * Throwable's stack trace.
     */
    public static void eThrowable(String tag, String msg) {
        if (logEnable) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // trace[0] is this method and trace[1] is its caller. The length check guards a trace
            // that has lost frames.
            if (trace.length > 1) {
                StackTraceElement caller = trace[1];
                msg = "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + msg;
            }
            Log.e(tag, msg);
        }
    }

    public static void log(String msg) {
        if (logEnable) {
            Log.i(TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (logEnable) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Logs under its own tag, so short-lived trace output can be filtered apart from the rest.
     */
    public static void logTemp(String msg) {
        if (logEnable) {
            Log.d(TAG_TEMP, msg);
        }
    }
}
