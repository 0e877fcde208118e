/*
 * Static facade that hands every log call and setting to one shared LogTools instance, taken once
 * when the class loads. Console and file output, the level, the log directory and the parent path
 * all live in that instance, so changes made here apply to every caller. A thread-keyed map of
 * operation ids is also kept; only removal is done here.
 */
package com.huawei.hae.mcloud.bundle.log;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志打印工具
 *
 */
public class MLog {

	// 日志打印工具
	private static final LogTools sLogTools = LogTools.getInstance();

	// 各线程的操作id
	private static final Map<Thread, String> sOids = new ConcurrentHashMap<Thread, String>();

	/**
	 * Private so the class is never instantiated; all use goes through the static methods.
	 */
	private MLog() {

	}

	/**
	 * 日志打印的等级
	 */
	public static enum DebugLevel {
		// 错误
		ERROR,
		// 流程
		PROCESS,
		// 警告
		WARNING,
		// 信息
		INFO,
		// 调试
		DEBUG,
		// 冗余
		VERBOSE;

		// 最高的取值等级
		public static final DebugLevel ALL = DebugLevel.VERBOSE;

		/**
		 * 判断当前等级是否不大于参数指定的等级
		 */
		public boolean isSameOrLessThan(DebugLevel pDebugLevel) {
			// compareTo follows declaration order, ERROR being 0 and VERBOSE 5. So
			// VERBOSE.isSameOrLessThan(DEBUG) gives 5 >= 4, true, and ERROR.isSameOrLessThan(INFO)
			// gives 0 >= 3, false.
			return (this.compareTo(pDebugLevel) >= 0);
		}
	};

	/**
	 * 初始化日志工具
	 */
	public static void init(Context context) {
		sLogTools.init(context);
	}

	/**
	 * 获取上下文
	 */
	static Context getContext() {
		return sLogTools.getContext();
	}

	/**
	 * 打印Verbose的日志
	 */
	public static void v(String tag, String message) {
		sLogTools.v(tag, message);
	}

	/**
	 * 打印Info的日志
	 */
	public static void i(String tag, String message) {
		sLogTools.i(tag, message);
	}

	/**
	 * 打印Debug的日志
	 */
	public static void d(String tag, String message) {
		sLogTools.d(tag, message);
	}

	/**
	 * 打印Warning的日志
	 */
	public static void w(String tag, String message) {
		sLogTools.w(tag, message);
	}

	/**
	 * 打印Warning的日志
	 */
	public static void w(String tag, String message, Throwable tr) {
		sLogTools.w(tag, message, tr);
	}

	/**
	 * 打印Process的日志
	 */
	public static void p(String tag, String message) {
		sLogTools.p(tag, message);
	}

	/**
	 * 打印Error的日志
	 */
	public static void e(String tag, String message) {
		sLogTools.e(tag, message);
	}

	/**
	 * 打印Error的日志
	 */
	public static void e(String tag, String message, Throwable tr) {
		sLogTools.e(tag, message, tr);
	}

	/**
	 * 设置是否打印Console日志
	 */
	public static void togglePrintConsole(boolean isOn) {
		// True maps to printConsoleOn and false to printConsoleOff.
		if (isOn) {
			sLogTools.printConsoleOn();
		} else {
			sLogTools.printConsoleOff();
		}
	}

	/**
	 * 设置是否打印File日志
	 */
	public static void togglePrintFile(boolean isOn) {
		if (isOn) {
			sLogTools.printFileOn();
		} else {
			sLogTools.printFileOff();
		}
	}

	/**
	 * 设置日志打印等级
	 */
	public static void setLevel(DebugLevel level) {
		// A null level is ignored and the current level stays in place.
		if (null != level) {
			sLogTools.setDebugLevel(level);
		}
	}

	/**
	 * 获取日志打印等级
	 */
	public static DebugLevel getLevel() {
		return sLogTools.getDebugLevel();
	}

	/**
	 * 获取日志保存目录
	 */
	public static File getLogDir() {
		return sLogTools.makeSystemLogDir();
	}

	/**
	 * 设置日志对象的父路径
	 */
	public static void setParentPath(String parentPath) {
		sLogTools.parentPath(parentPath);
	}

	/**
	 * 清除线程的操作id
	 */
	public static void removeOid(Thread thread) {
		// Removing a thread with no entry does nothing; a null thread makes ConcurrentHashMap
		// throw NullPointerException.
		sOids.remove(thread);
	}
}
