/*
 * A single uncaught-exception handler: init saves the current default handler and installs itself.
 * On a crash it appends a timestamped stack trace to the day's crash file in the log directory,
 * then passes the exception on to the saved handler.
 */
package com.huawei.hae.mcloud.bundle.log;

import android.util.Log;

import java.io.File;
import java.util.Date;

/**
 * 崩溃日志: 把未捕获的异常写入日志目录下的崩溃日志, 再交给之前的处理者.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The day's date is put before this suffix, giving one crash file per day.
     */
    private static final String CRASH_FILE_SUFFIX = " crash" + Constants.LOG_FILE_SUFFIX_NAME;

    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * Null when no default handler existed at init. The crash is then only written to the file.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 设为默认的未捕获异常处理者
     */
    public void init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogTools logTools = LogTools.getInstance();
        File dir = logTools.makeSystemLogDir();
        // With no log directory, nothing is written, but the exception is still passed on.
        if (dir != null) {
            // Written on the crashing thread: the log thread may not run again before the process ends.
            Date now = new Date();
            File crashFile = new File(dir, logTools.getFormativeDateStr(now, Constants.SYSTEM_FILE_NAME_DAY_PATTERN) + CRASH_FILE_SUFFIX);
            // Same line layout as the other log lines: time, level E, "t" with the thread id, then
            // the trace.
            LogUtils.writeLog(crashFile, logTools.getFormativeDateStr(now, Constants.LOG_PATTERN) + " E t" + thread.getId()
                + " crash " + Log.getStackTraceString(ex));
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
