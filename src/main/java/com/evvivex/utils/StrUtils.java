/*
 * Small string helpers in which blank means null or whitespace only.
 */
package com.evvivex.utils;

/**
 * 字符串工具类
 */
public class StrUtils {

	/** 首字母大写，如：name 返回 Name */
	public static String uppFstChar(String str) {
		// A blank input such as "  " comes back unchanged rather than capitalized.
		if (isNull(str)) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/** 转换为去掉首尾空格的字符串，null返回空字符串 */
	public static String trimStr(Object obj) {
		return obj == null ? "" : obj.toString().trim();
	}

	/** 判断字符串是否为null或空白 */
	public static boolean isNull(String str) {
		return str == null || str.trim().isEmpty();
	}
}
