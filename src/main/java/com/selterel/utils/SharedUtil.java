/*
 * Reads and writes string entries in one private SharedPreferences file named by
 * AbAppConfig.SHARED_PATH. Both methods open that same file, so a value written by putString is
 * the one getString returns.
 */
package com.selterel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，文件名 AbAppConfig.SHARED_PATH
 */
public class SharedUtil {

	/**
	 * 没有存过时返回 ""
	 */
	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * value 为 null 时即清除该项
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, so a getString that follows already
		// sees the new value.
		sp.edit().putString(key, value).commit();
	}
}
