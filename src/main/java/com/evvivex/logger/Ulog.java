/*
 * Routes messages to one java.util.logging logger, with debug at FINE, so it stays hidden under
 * the default INFO threshold; errors carry the exception's message and stack trace.
 */
package com.evvivex.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志工具类，基于java.util.logging输出
 */
public class Ulog {

	private static final Logger LOGGER = Logger.getLogger("com.evvivex");

	/** 调试日志 */
	public static void debug(String msg) {
		LOGGER.fine(msg);
	}

	/** 普通日志 */
	public static void info(String msg) {
		LOGGER.info(msg);
	}

	/** 警告日志 */
	public static void warn(String msg) {
		LOGGER.warning(msg);
	}

	/** 异常日志，输出异常信息和堆栈 */
	public static void error(Throwable e) {
		LOGGER.log(Level.SEVERE, e.getMessage(), e);
	}
}
