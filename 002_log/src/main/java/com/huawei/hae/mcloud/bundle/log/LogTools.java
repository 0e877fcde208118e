/*
 * Singleton logger that filters messages by debug level, echoes them to the Android console and
 * appends them to a log file named by date. Each level method turns a null message into text,
 * prints it when the console switch is on, appends any stack trace and hands the text to
 * writeLogToFile. That method checks the file switch, free external space and whether init has
 * stored a context, then resolves today's file through LogUtils and posts a LogTask to one shared
 * background HandlerThread. The task formats the line with the caller's time and thread id and
 * appends it through LogUtils.writeLog. Until init runs, no line reaches a file.
 */
package com.huawei.hae.mcloud.bundle.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类
 *
 */
@SuppressLint("SimpleDateFormat")
public class LogTools {

    private static final String TAG = "log";

    /**
     * The crash handler is obtained and initialised once, in the first init call.
     */
    private volatile CrashHandler mCrashHandler;

    /**
     * A single background thread named LOG is started when the class loads. Every LogTask is
     * posted to its handler, so file appends run one at a time in the order they were queued.
     */
    private static HandlerThread sLogThread = null;

    private static Handler sLogHandler = null;

    /**
     * Created at class load for the external storage root; getAvailableSize re-targets it before
     * each reading.
     */
    private static StatFs STAT_FS = null;

    /**
     * This is an eager singleton, although the protected constructor still lets subclasses make
     * their own instances.
     */
    private static LogTools instance = new LogTools();

    /**
     * writeToFileSwitch true - 写本地文件开启.
     * false - 写本地文件关闭. (默认开启)
     */
    protected Boolean writeToFileSwitch = true;

    /**
     * printConsoleSwitch true - 打印Log信息开启.
     * false - 打印Log信息关闭.(默认开启)
     */
    protected Boolean printConsoleSwitch = true;

    /**
     * Every level method except e checks against this threshold, which starts at VERBOSE.
     */
    private MLog.DebugLevel mDebugLevel = MLog.DebugLevel.VERBOSE;

    /**
     * The application context, which stays null until init runs. While it is null,
     * executeWriteLogTask drops file lines and logs a warning instead.
     */
    private Context mContext;
    
    /**
     * 日志文件存放目录
     */
    private String mParentPath;

    private File mSystemFile;

    static {
        try {
            sLogThread = new HandlerThread("LOG");
            sLogThread.start();
            // Binding the handler to the new thread's looper makes posted Runnables run on the LOG
            // thread rather than on the caller's thread.
            sLogHandler = new Handler(sLogThread.getLooper());
        } catch (Exception e) {
            Log.w("log", "", e);
        }
        STAT_FS = new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    protected LogTools() {

    }

    public static LogTools getInstance() {
        return instance;
    }

    /**
     * 方法描述:初始化日志的一些配置
     *
     * @param context:
     * @see
     */
    public synchronized void init(Context context) {
        // Once a context is stored, later calls return here, so the crash handler and folder setup
        // run only once.
        if (mContext != null) {
            return;
        }
        // The application context is kept instead of the caller's, so this singleton does not hold
        // on to a shorter-lived context such as an Activity.
        this.mContext = context.getApplicationContext();
        if (mCrashHandler == null) {
            mCrashHandler = CrashHandler.getInstance();
            mCrashHandler.init();
        }
        // The log folder is created up front, at mParentPath when it is set and otherwise at
        // LogUtils' default location. A failure is only logged, and the return value is ignored.
        LogUtils.makeSystemLogDir(mContext, mParentPath);
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * This switch controls whether writeLogToFile queues anything; lines that were already posted
     * still run.
     */
    public synchronized void printFileOn() {
        if (!writeToFileSwitch.booleanValue()) {
            writeToFileSwitch = true;
        }
    }

    public synchronized void printFileOff() {
        if (writeToFileSwitch.booleanValue()) {
            writeToFileSwitch = false;
        }
    }

    /**
     * This affects only the Android console echo; file writing is governed separately by
     * writeToFileSwitch.
     */
    public synchronized void printConsoleOn() {
        if (!printConsoleSwitch.booleanValue()) {
            printConsoleSwitch = true;
        }
    }

    public synchronized void printConsoleOff() {
        if (printConsoleSwitch.booleanValue()) {
            printConsoleSwitch = false;
        }
    }

    /**
     * 方法描述:取得debug等级
     *
     * @return: DebugLevel
     * @see
     */
    public MLog.DebugLevel getDebugLevel() {
        return mDebugLevel;
    }

    /**
     * 方法描述:设置debug等级
     *
     * @param pDebugLevel:
     * @return: void
     * @see
     */
    public synchronized void setDebugLevel(MLog.DebugLevel pDebugLevel) {
        // Null is rejected because every level method except e dereferences mDebugLevel.
        if (pDebugLevel == null) {
            throw new IllegalArgumentException("pDebugLevel must not be null!");
        }
        this.mDebugLevel = pDebugLevel;
    }

    public void v(String pTag, String pMessage) {
        v(pTag, pMessage, null);
    }

    public void v(String pTag, String pMessage, Throwable pThrowable) {
        // A line passes when the configured level isSameOrLessThan VERBOSE. The d, i, w and p
        // methods repeat this shape, each with its own level and one-letter file code.
        if (mDebugLevel.isSameOrLessThan(MLog.DebugLevel.VERBOSE)) {
            String logContent = LogUtils.dealNull(pMessage);
            if (printConsoleSwitch) {
                if (pThrowable == null) {
                    Log.v(pTag, logContent);
                } else {
                    Log.v(pTag, logContent, pThrowable);
                }
            }
            // The console call already received the throwable separately, so the stack trace is
            // appended, after a space, only to the copy that goes to the file.
            if (pThrowable != null) {
                StringBuilder builder = new StringBuilder(logContent).append(" ")
                    .append(Log.getStackTraceString(pThrowable));
                logContent = builder.toString();
            }

            // LogType.SYSTEM selects the timestamped line layout that LogTask builds.
            writeLogToFile(LogType.SYSTEM, "V", pTag, logContent);
        }
    }

    public void d(String pTag, String pMessage) {
        d(pTag, pMessage, null);
    }

    public void d(String pTag, String pMessage, Throwable pThrowable) {
        if (mDebugLevel.isSameOrLessThan(MLog.DebugLevel.DEBUG)) {
            String logContent = LogUtils.dealNull(pMessage);
            if (printConsoleSwitch) {
                if (pThrowable == null) {
                    Log.d(pTag, logContent);
                } else {
                    Log.d(pTag, logContent, pThrowable);
                }
            }
            if (pThrowable != null) {
                StringBuilder builder = new StringBuilder(logContent).append(" ")
                    .append(Log.getStackTraceString(pThrowable));
                logContent = builder.toString();
            }

            writeLogToFile(LogType.SYSTEM, "D", pTag, logContent);
        }
    }

    public void i(String pTag, String pMessage) {
        i(pTag, pMessage, null);
    }

    public void i(String pTag, String pMessage, Throwable pThrowable) {
        if (mDebugLevel.isSameOrLessThan(MLog.DebugLevel.INFO)) {
            String logContent = LogUtils.dealNull(pMessage);
            if (printConsoleSwitch) {
                if (pThrowable == null) {
                    Log.i(pTag, logContent);
                } else {
                    Log.i(pTag, logContent, pThrowable);
                }
            }
            if (pThrowable != null) {
                StringBuilder builder = new StringBuilder(logContent).append(" ")
                    .append(Log.getStackTraceString(pThrowable));
                logContent = builder.toString();
            }

            writeLogToFile(LogType.SYSTEM, "I", pTag, logContent);
        }
    }

    public void w(String pTag, String pMessage) {
        w(pTag, pMessage, null);
    }

    public void w(String pTag, String pMessage, Throwable pThrowable) {
        if (mDebugLevel.isSameOrLessThan(MLog.DebugLevel.WARNING)) {
            String logContent = LogUtils.dealNull(pMessage);
            if (printConsoleSwitch) {
                if (pThrowable == null) {
                    Log.w(pTag, logContent);
                } else {
                    Log.w(pTag, logContent, pThrowable);
                }
            }
            if (pThrowable != null) {
                StringBuilder builder = new StringBuilder(logContent).append(" ")
                    .append(Log.getStackTraceString(pThrowable));
                logContent = builder.toString();
            }

            writeLogToFile(LogType.SYSTEM, "W", pTag, logContent);
        }
    }

    public void p(String pTag, String pMessage) {
        p(pTag, pMessage, null);
    }

    public void p(String pTag, String pMessage, Throwable pThrowable) {
        if (mDebugLevel.isSameOrLessThan(MLog.DebugLevel.PROCESS)) {
            String logContent = LogUtils.dealNull(pMessage);
            if (printConsoleSwitch) {
                if (pThrowable == null) {
                    // PROCESS has no console priority of its own, so it prints at info level but
                    // is marked P in the file.
                    Log.i(pTag, logContent);
                } else {
                    Log.i(pTag, logContent, pThrowable);
                }
            }
            if (pThrowable != null) {
                StringBuilder builder = new StringBuilder(logContent).append(" ")
                    .append(Log.getStackTraceString(pThrowable));
                logContent = builder.toString();
            }

            writeLogToFile(LogType.SYSTEM, "P", pTag, logContent);
        }
    }

    public void e(String pTag, String pMessage) {
        e(pTag, pMessage, null);
    }

    public void e(String pTag, String pMessage, Throwable pThrowable) {
        // This method has no level check, so errors reach the console and the file at any debug
        // level, subject only to the two switches.
        String logContent = LogUtils.dealNull(pMessage);
        if (printConsoleSwitch) {
            if (pThrowable == null) {
                Log.e(pTag, logContent);
            } else {
                Log.e(pTag, logContent, pThrowable);
            }
        }
        if (pThrowable != null) {
            StringBuilder builder = new StringBuilder(logContent).append(" ")
                .append(Log.getStackTraceString(pThrowable));
            logContent = builder.toString();
        }

        writeLogToFile(LogType.SYSTEM, "E", pTag, logContent);
    }

    /**
     * The method is synchronized on this instance, so resolving the day's file and posting happen
     * for one caller at a time. The nested getSystemLogFile lock is the same reentrant monitor.
     */
    protected synchronized void writeLogToFile(LogType logType, String logLevel, String tag, String text) {
        if (!writeToFileSwitch) {
            return;
        }
        executeWriteLogTask(logType, logLevel, tag, text);
    }

    public static long getAvailableSize() {
        long availableSize;
        // Re-read on each check, so the figure follows the card's free space as it changes.
        STAT_FS.restat(Environment.getExternalStorageDirectory().getPath());
        // API 18 and later offer long getters. On older releases the int results are widened to
        // long before they are multiplied, so the product cannot overflow an int; for example,
        // 4096-byte blocks times 12,800 free blocks gives 52,428,800.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSize = STAT_FS.getBlockSizeLong() * STAT_FS.getAvailableBlocksLong();
        } else {
            long blockSize = STAT_FS.getBlockSize();
            long availableBlocks = STAT_FS.getAvailableBlocks();
            availableSize = blockSize * availableBlocks;
        }
        return availableSize;
    }

    /**
     * The comparison is strict. With exactly 52,428,800 bytes free, isAvailableSpace(DEFAULT_SIZE)
     * is false and the line is dropped.
     */
    public static boolean isAvailableSpace(long bytes) {
        return getAvailableSize() > bytes;
    }

    private void executeWriteLogTask(LogType logType, String logLevel, String tag, String text) {
        // The space condition and the context condition must both hold. The branches below only
        // choose which warning is logged when a line is dropped.
        if (isAvailableSpace(Constants.DEFAULT_SIZE) && mContext != null) {
            File systemLogFile = getSystemLogFile();
            // A null file means LogUtils could not create the folder or the file, and the line is
            // then dropped without a task.
            if (systemLogFile != null) {
                // The file is resolved at queue time, so a line queued just before the date
                // changes still goes to the file chosen then.
                LogTask systemLogTask = new LogTask(systemLogFile, logType, logLevel, tag, text);
                sLogHandler.post(systemLogTask);
            }
        } else if (mContext == null) {
            Log.w("log", "context is null.please first init");
        } else {
            Log.w("log", "sd space isn't available");
        }
    }

    /**
     * 日志实现类.
     * <p>
     */
    protected class LogTask implements Runnable {

        private String mLogMessage;

        private Date mNowTime;

        private String mThreadId;

        private String mLogLevel;

        private String mLogTag;

        private LogType mLogType;

        private File mLogFile;

        /**
         * 日志实现方法.
         *
         * @param logFile:
         * @param type:
         * @param logLevel:
         * @param logTag:
         * @param logMessage:
         */
        public LogTask(File logFile, LogType type, String logLevel, String logTag, String logMessage) {
            this.mLogType = type;
            this.mLogLevel = logLevel;
            this.mLogTag = logTag;
            this.mLogMessage = logMessage;
            // The constructor runs on the thread that called the logger, so the recorded thread id
            // and time are the caller's, not the LOG thread's.
            this.mThreadId = String.valueOf(Thread.currentThread().getId());
            this.mNowTime = new Date();
            this.mLogFile = logFile;
        }

        @Override
        public void run() {
            // A write failure is logged and swallowed, so it cannot escape into the LOG thread's
            // looper.
            String needWriteMessage = formatMessage();
            try {
                LogUtils.writeLog(mLogFile, needWriteMessage);
            } catch (Exception e) {
                Log.e("log", "", e);
            }
        }


        /**
         * 方法描述:格式化日志信息.
         *
         * @return:
         * @see
         */
        private String formatMessage() {
            String formatDate = getFormativeDateStr(mNowTime, Constants.LOG_PATTERN);
            String needWriteMessage = mLogMessage;
            // LogType declares only SYSTEM, so every task takes the formatted layout.
            if (LogType.SYSTEM == mLogType) {
                needWriteMessage = buildSystemMessage(formatDate);
            }
            return needWriteMessage;
        }


        /**
         * 方法描述:创建系统日志输出的内容格式.
         *
         * @param currentDate:
         * @return:
         * @see
         */
        private String buildSystemMessage(String currentDate) {
            StringBuffer buffer = new StringBuffer(currentDate);
            return buffer.append(" ").append(mLogLevel).append(" ").append("t").append(mThreadId).append(" ")
                .append(mLogTag).append(" ").append(mLogMessage).toString();
        }

    }

    /**
     * A new SimpleDateFormat is made on each call, in the default locale, because instances are
     * not thread-safe and this method runs on both the callers' threads and the LOG thread.
     */
    String getFormativeDateStr(Date date, String formatString) throws IllegalArgumentException, NullPointerException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        return formatter.format(date);
    }

    

    /**
     * This resolves the day's file in the current parent folder. When the file does not exist yet,
     * LogUtils creates it, records its name and starts cleanup.
     */
    private synchronized File getSystemLogFile() {
        return LogUtils.openOrCreateLogFile(mContext, getFileName(), mParentPath);
    }

    private String getFileName() {
        String fileName = LogUtils.getLogFileName(mContext);
        // The stored name is reused only while its first eight characters match today's yyyyMMdd.
        // Otherwise a new name of the form yyyyMMdd HHmmss.mlog is built from the current time.
        if (!LogUtils.isTodayLog(fileName)) {
            fileName = getFormativeDateStr(new Date(), Constants.SYSTEM_FILE_NAME_DAY_PATTERN)
                + Constants.LOG_FILE_SUFFIX_NAME;
        }

        return fileName;
    }
    
    /**
     * Null or empty selects the default folder. Every file lookup reads this field, so a change
     * applies from the next line, and setting it before init also directs the folder that init
     * creates.
     */
    protected void parentPath(String parentPath) {
    	this.mParentPath = parentPath;
    }
    
    /**
     * This uses the same folder logic as init and returns null when the folder cannot be created.
     */
    public File makeSystemLogDir() {
        return LogUtils.makeSystemLogDir(mContext, mParentPath);
    }
    
}
