/*
 * Static helpers behind the logger that choose and create the log folder, name and open each day's
 * file, append lines, purge old files, and gather the device and app details written at the top of
 * a new file. openOrCreateLogFile ties them together. It finds the folder through makeSystemLogDir
 * and getStorageDir, and creates a timestamped .mlog file when the requested one is missing. It
 * then stores that name in the default SharedPreferences for getLogFileName and isTodayLog, logs
 * the header lines through LogTools, and purges old files on a separate thread. A file's age is
 * judged by the yyyyMMdd date in the first eight characters of its name.
 */
package com.huawei.hae.mcloud.bundle.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 类描述：log工具类.
 * <p>
 */
public class LogUtils {

    private static final String TAG = "log";

    private static String CPU_FILE = "/proc/cpuinfo";

    /**
     * 方法描述:文件名称装换为日期.
     *
     * @param filename:
     * @return:
     * @see
     */
    public static final Date fileName2Date(String filename) throws ParseException {
        // Parsing starts at the beginning of the string. Text that does not begin with a yyyyMMdd
        // date throws ParseException, and both purge loops respond by deleting the file.
        SimpleDateFormat df = new SimpleDateFormat(Constants.FILE_NAME_DAY_PATTERN, Locale.ENGLISH);
        return df.parse(filename);
    }

    /**
     * 方法描述:获取7天前日期
     *
     * @return: Date
     * @see
     */
    public static Date getDateBefore() {
        Calendar now = Calendar.getInstance();
        // This subtracts LOG_SAVE_DATE days from the day of the month. Calendar's default lenient
        // mode rolls a result below 1 back into the previous month, so day 3 minus 7 becomes day
        // 27 of a 31-day previous month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - Constants.LOG_SAVE_DATE);
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        return now.getTime();
    }

    /**
     * 方法描述:获取当前安装宿主的版本号
     *
     * @param context: Context
     * @return:
     * @see
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return info.versionName;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return "";
        }
    }

    /**
     * 方法描述:获取当前安装宿主的versionCode
     *
     * @param context: Context
     * @return: int
     * @see
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return info.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return 0;
        }
    }

    /**
     * 方法描述:判断SDCard是否存在.
     *
     * @return:
     * @see
     */
    public static boolean isExistSDCard() {
        if (Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * getFirstLineInfo 方法描述:日志文件第一行配置信息.
     *
     * @param context:
     * @return: void
     */
    public static void getFirstLineInfo(Context context) {
        // Despite its name, this method returns nothing. It sends eight INFO lines under the tag
        // PhoneState through LogTools, so they reach the file only if the debug level allows INFO
        // and file writing is on.
        String tag = "PhoneState";
        LogTools.getInstance().i(tag,"env:"+getEnvironment(context));
        LogTools.getInstance().i(tag,Constants.APP_NAME+":" + context.getPackageName());
        LogTools.getInstance().i(tag,Constants.APP_VERSION+":" + getVersion(context));
        LogTools.getInstance().i(tag,"appCode:"+String.valueOf(getVersionCode(context)));
        LogTools.getInstance().i(tag,"phoneType:"+ getProductModel());
        LogTools.getInstance().i(tag,"osVersion:" + getSysReleaseVersion());
        LogTools.getInstance().i(tag,"cpuInfo:" + getCpuInfo());
        LogTools.getInstance().i(tag,"timeZone:" + getTimeZone());
    }
    
    
    /**
	 * 
	 * 方法描述:获取手机所在的时区
	 * 
	 * @return: String
	 * @see
	 */
	public static String getTimeZone() {
		TimeZone timeZone = TimeZone.getDefault();
		// This returns the short display name of the default zone, with daylight time ignored.
		return timeZone.getDisplayName(false, TimeZone.SHORT);
	}
	
	public static String getEnvironment(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // The method falls back to pro when there is no package manager, no metadata bundle, or no
        // such package. If metadata exists but has no env key, getString yields null.
        if (packageManager == null) {
            return "pro";
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if(metaData == null){
                return "pro";
            }
            return applicationInfo.metaData.getString("env");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "pro";
    }


    /**
     * 方法描述:获取手机cpu信息
     *
     * @return: String
     * @see
     */
    public static String getCpuInfo() {
        String line = "";
        String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
        String[] tokens;
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader(CPU_FILE);
            reader = new BufferedReader(fr, 8192);
            line = reader.readLine();
            // The line is split on runs of whitespace, and the tokens from index 2 onward are
            // kept, each followed by a space. For example, the line a : b c gives b c with a
            // trailing space.
            tokens = line.split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
            }
            line = reader.readLine();
            tokens = line.split("\\s+");
            cpuInfo[1] += tokens[2];
        } catch (Exception e) {
            Log.w("", e);
        } finally {
            IOUtils.closeSilently(reader);
        }
        return cpuInfo[0];
    }
    
    /**
     * 方法描述:判断字符是否为空
     * @param message: String
     * @return: String
     * @see
     */
    public static String dealNull(String message) {
       if(message == null) {
           return "null";
       }
       return message;
    }
    
    /**
     * 方法描述:获取终端的型号
     *
     * @return: String
     * @see
     */
    private static String getProductModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 方法描述:获取终端的os版本信息
     *
     * @return: String
     * @see
     */
    private static String getSysReleaseVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 方法描述:获取当前写入到日志文件名.
     *
     * @param context:
     * @return:
     * @see
     */
    public static String getLogFileName(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored yet, this returns an empty string. isTodayLog treats that as not
        // today, so a new name is built.
        return sharedPreferences.getString("logFileName", "");
    }

    /**
     * 方法描述:写入最新日志文件名至配置文件.
     *
     * @param context: void
     * @return:
     * @see
     */
    public static void setLogFileName(Context context, String logFileName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory value immediately and writes it to disk in the background. A
        // getLogFileName that follows at once, such as from the header lines logged next,
        // therefore already sees the new name.
        sharedPreferences.edit().putString("logFileName", logFileName).apply();
    }


    /**
     * 方法描述:判断是否为今天的日志文件.
     *
     * @param fileName: void
     * @return:
     * @see
     */
    public static boolean isTodayLog(String fileName) {
        // Names of eight characters or fewer are rejected. Otherwise the first eight characters
        // must equal today's yyyyMMdd in the default locale.
        if (TextUtils.isEmpty(fileName) || fileName.length() <= 8) {
            return false;
        }
        fileName = fileName.substring(0, 8);
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.FILE_NAME_DAY_PATTERN);
        String todayString = sdf.format(new Date());
        return fileName.equals(todayString);
    }

    /**
     * 方法描述:将日志内容写入文件.
     *
     * @param file:
     * @param needWriteMessage: void
     * @return:
     * @see
     */
    public static void writeLog(File file, String needWriteMessage) {
        FileWriter fileWriter = null;
        BufferedWriter bufWriter = null;
        try {
            // Passing true opens the file in append mode, so each call adds one line at the end.
            // The file is opened and closed for every line, and errors are logged rather than
            // thrown.
            fileWriter = new FileWriter(file, true);
            bufWriter = new BufferedWriter(fileWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.flush();
            fileWriter.flush();
        } catch (Exception e) {
            Log.e(TAG, "writeLog", e);
        } finally {
            IOUtils.closeSilently(fileWriter);
            IOUtils.closeSilently(bufWriter);
        }
    }

    /**
     * 方法描述:删除过期的日志文件
     *
     * @param dir: void
     * @return:
     * @see
     */
    public static void deleteOutDateLog(File dir) {
        if (!dir.exists()) {
            return;
        }
        File[] files = dir
            .listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Only .mlog and .bak files are candidates; any other file in the folder is
                    // left alone.
                    if (!name.endsWith(Constants.LOG_FILE_SUFFIX_NAME)
                        && !name.endsWith(Constants.LOG_BAK_FILE_SUFFIX_NAME)) {
                        return false;
                    }
                    return true;
                }
            });
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            try {
                Date beforeDate = LogUtils.getDateBefore();
                // Both suffixes are stripped and the first eight characters kept, so yyyyMMdd
                // HHmmss.mlog gives yyyyMMdd, which fileName2Date parses as midnight of that day.
                String logDateStr = file.getName().replace(Constants.LOG_BAK_FILE_SUFFIX_NAME, "");
                logDateStr = logDateStr.replace(Constants.LOG_FILE_SUFFIX_NAME, "").substring(0, 8);
                Date logDate = LogUtils.fileName2Date(logDateStr);
                if (logDate.before(beforeDate)) {
                    file.delete();
                }
            } catch (Exception e) {
                // A name that is too short or is not a date also leads to deletion.
                file.delete();
            }
        }
    }

    /**
     * 方法描述:sdcard上日志文件名.
     *
     * @param context void
     * @return:
     * @see
     */
    public static String getDirName(Context context) {
        // The result is a relative path made of the default folder constant, then the package
        // name, then SYSTEM, joined with the platform separator.
        String packageName = context.getPackageName();
        return Constants.DEFAULT_LOG_FILE_DIR_NAME + File.separator +packageName + File.separator +Constants.SYSTEM;
    }

    /**
     * 方法描述:获取存储目录
     * @param context
     * @param dirName
     * @return
     */
    public static File getStorageDir(Context context ,String dirName) {
        File baseFolder = null;
        // Bases are tried in this order: the external storage root when it is mounted, the app's
        // external Documents folder, its external cache, and finally the internal cache. dirName
        // is always resolved under whichever base is chosen.
        if (isExistSDCard()) {
            baseFolder = Environment.getExternalStorageDirectory();
        }
        if (null == baseFolder) {
            baseFolder = context.getExternalFilesDir("Documents");
            if (baseFolder ==null) {
                baseFolder = context.getExternalCacheDir();
            }
        }
        if(null == baseFolder){
            baseFolder = context.getCacheDir();
        }
        return new File(baseFolder, dirName);
    }

    /**
     * 方法描述:创建sdcard日志目录
     *
     * @return:
     * @see
     */
    public synchronized static File makeSystemLogDir(Context context) {
        File systemDir = getStorageDir(context ,getDirName(context));
        // An existing folder is returned as it is; null means mkdirs failed.
        if (!systemDir.exists() && !systemDir.mkdirs()) {
            Log.e(TAG, "SystemLog folder create failed:" + systemDir.getAbsolutePath());
            return null;
        }
        return systemDir;
    }
    
    /**
     * 方法描述:创建sdcard日志目录
     *
     * @return:
     * @see
     */
    public synchronized static File makeSystemLogDir(Context context, String parentPath) {
        // An empty or null parentPath falls back to the default location. Otherwise the path is
        // used directly, with no package or SYSTEM segments added.
        if (TextUtils.isEmpty(parentPath)) {
            return makeSystemLogDir(context);
        }
        File systemDir = new File(parentPath);
        if (!systemDir.exists() && !systemDir.mkdirs()) {
            Log.e(TAG, "SystemLog folder create failed:" + systemDir.getAbsolutePath());
            return null;
        }
        return systemDir;
    }

    /**
     * 方法描述:删除日志目录下 temp 文件夹中的过期日志
     */
    public static void deleteTempLog(Context context, String parentPath) {
        File systemLogDir = LogUtils.makeSystemLogDir(context, parentPath);
        if (systemLogDir == null || !systemLogDir.isDirectory()) {
            return;
        }
        // This applies the same date rule as deleteOutDateLog to a temp subfolder, but here every
        // file is checked, whatever its suffix.
        File dir = new File(systemLogDir, "temp");
        if (dir.exists() && dir.isDirectory()) {
            //删除过期日志
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                try {
                    Date beforeDate = LogUtils.getDateBefore();
                    String logDateStr = file.getName().replace(Constants.LOG_BAK_FILE_SUFFIX_NAME, "");
                    logDateStr = logDateStr.replace(Constants.LOG_FILE_SUFFIX_NAME, "").substring(0, 8);
                    Date logDate = LogUtils.fileName2Date(logDateStr);
                    if (logDate.before(beforeDate)) {
                        file.delete();
                    }
                } catch (Exception e) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 方法描述:创建日志文件.
     *
     * @param context:
     * @param fileName:
     * @return:
     * @see
     */
    public static File openOrCreateLogFile(final Context context, String fileName, final String parentPath) {
        File logFile = null;
        try {
            final File fileDir = makeSystemLogDir(context, parentPath);
            logFile = new File(fileDir, fileName);
            // When the requested file is missing, the passed name is discarded and a new one is
            // built from the current time, so the created file carries today's date.
            if (!logFile.exists()) {
                fileName = getFormativeDateStr(new Date(), Constants.SYSTEM_FILE_NAME_DAY_PATTERN)
                    + Constants.LOG_FILE_SUFFIX_NAME;
                logFile = new File(fileDir, fileName);
                boolean isSuccess = logFile.createNewFile();
                // createNewFile returns false if the file appeared in the meantime; in that case
                // neither the name nor the header is written.
                if (isSuccess) {
                    Log.i(TAG, "openOrCreateLogFile createNewFile : " + fileName);
                    //写入最新日志文件至配置.
                    setLogFileName(context, fileName);
                    //写入日志首行内容.
                    getFirstLineInfo(context);
                }
                // Cleanup runs on its own thread whenever the requested file was missing, whether
                // or not creation succeeded, so the deletes do not hold up the caller.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //删除过期日志。
                        deleteOutDateLog(fileDir);
                        //删除过期的临时日志
                        deleteTempLog(context, parentPath);
                    }
                }).start();
            }
            // This is returned even if createNewFile failed; the append in writeLog creates a
            // missing file when it opens it.
            return logFile;
        } catch (Exception e) {
            // Any exception yields null, which LogTools treats as no file, so the line is dropped.
            Log.e(TAG, "", e);
            return null;
        }
    }
    
    /**
     * Like LogTools.getFormativeDateStr, this makes a fresh formatter in the default locale on
     * every call.
     */
    private static String getFormativeDateStr(Date date, String formatString) throws IllegalArgumentException, NullPointerException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        return formatter.format(date);
    }
}
