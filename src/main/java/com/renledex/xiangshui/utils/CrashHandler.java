/*
 * Records uncaught exceptions. init installs the shared handler as the default and remembers the
 * handler it replaced. uncaughtException first writes a report file through saveCrashInfo, then
 * hands the exception to that earlier handler, and ends the process itself only when there was
 * none.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler for uncaught exceptions: writes the crash to a file in Constants.CRASH_DIR, then
 * passes the exception on to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    private static CrashHandler instance;

    /**
     * Set by init and used only to read the app version for the report.
     */
    private Context mContext;
    /**
     * This is the handler that was in place before init, or null when there was none.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not record this handler as its own predecessor.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written first, because the earlier handler may end the process.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, nothing else would end the process, so it is killed and
            // exited here.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Writes app version, device, thread and stack trace to crash_yyyyMMdd_HHmmss.log.
     */
    private void saveCrashInfo(Thread thread, Throwable ex) {
        Date now = new Date();
        // Locale.US keeps the digits of the file name in ASCII whatever the phone's language is.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".log";
        File dir = new File(Constants.CRASH_DIR);
        // The result of mkdirs is ignored. If the folder is missing, opening the writer throws,
        // and the IOException branch logs it.
        dir.mkdirs();
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, name)));
            writer.println("time: " + StringUtil.DATE_FORMAT.format(now));
            writer.println("app: " + ActivityUtil.getAppInfo(mContext));
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            // A write failure is only logged, so the exception still reaches the earlier handler.
            LogUtil.e(TAG, "crash log not written: " + e.getMessage());
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
