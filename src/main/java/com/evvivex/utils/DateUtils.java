/*
 * Formats a date with a pattern, building a new SimpleDateFormat on each call so that no formatter
 * instance is shared between threads.
 */
package com.evvivex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	/** 按格式将日期转换为字符串，如：yyyy-MM-dd HH:mm:ss */
	public static String date2String(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
