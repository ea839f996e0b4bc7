/*
 * Wraps android.util.Log at info, debug and error level. Each call reads MyApplication.IS_LOG
 * again, so a change to the flag at runtime takes effect on the next call.
 */
package com.selterel.utils;

import android.util.Log;

import com.selterel.app.MyApplication;

/**
 * 日志输出，MyApplication.IS_LOG 为 false 时不输出
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		if (MyApplication.IS_LOG)
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (MyApplication.IS_LOG)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (MyApplication.IS_LOG)
			Log.e(tag, msg);
	}
}
