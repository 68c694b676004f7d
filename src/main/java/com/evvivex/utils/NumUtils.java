package com.evvivex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具类
 */
public class NumUtils {

	private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};

	private static final String[] UNITS = {"", "拾", "佰", "仟"};

	private static final String[] SECTIONS = {"", "万", "亿", "万亿", "亿亿"};

	/** 金额转换为中文大写，如：123.45 返回 壹佰贰拾叁元肆角伍分，分位四舍五入 */
	public static String num2Chinese(double num) {
		// BigDecimal.valueOf rounds the decimal text of the double, so 123.555 gives 123.56.
		long cents = BigDecimal.valueOf(num).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
		int jiao = (int) (cents / 10 % 10);
		int fen = (int) (cents % 10);
		StringBuilder sb = new StringBuilder(convertIntegerPart(cents / 100)).append("元");
		if (jiao == 0 && fen == 0) {
			return sb.append("整").toString();
		}
		if (jiao > 0) {
			sb.append(DIGITS[jiao]).append("角");
		}
		if (fen > 0) {
			sb.append(DIGITS[fen]).append("分");
		}
		return sb.toString();
	}

	/** 整数部分转换为中文大写，如：100100 返回 壹拾万零壹佰 */
	public static String convertIntegerPart(long num) {
		if (num == 0) {
			return DIGITS[0];
		}
		String digits = String.valueOf(num);
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		boolean section = false;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			int pos = digits.length() - 1 - i;
			if (d == 0) {
				// A run of zeros, also across 万 and 亿, gives one 零 before the next digit.
				zero = true;
			} else {
				if (zero) {
					sb.append(DIGITS[0]);
					zero = false;
				}
				sb.append(DIGITS[d]).append(UNITS[pos % 4]);
				section = true;
			}
			// A section of four zeros adds no 万 or 亿.
			if (pos % 4 == 0) {
				if (section) {
					sb.append(SECTIONS[pos / 4]);
				}
				section = false;
			}
		}
		return sb.toString();
	}
}
