/*
 * Formats epoch milliseconds as text with SimpleDateFormat in the device's default time zone and
 * locale. The two fixed-pattern helpers delegate to getTimeByDefine.
 */
package com.selterel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeUtil {

	/**
	 * 按给定格式输出，如 "yyyy-MM-dd HH:mm"
	 */
	public static String getTimeByDefine(long time, String pattern) {
		// A new formatter is made on each call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 日期，如 2024-03-07
	 */
	public static String getTimeBylong(long time) {
		return getTimeByDefine(time, "yyyy-MM-dd");
	}

	/**
	 * 精确到秒的数字串，如 20240307153005
	 */
	public static String getTimeSecond(long time) {
		return getTimeByDefine(time, "yyyyMMddHHmmss");
	}
}
