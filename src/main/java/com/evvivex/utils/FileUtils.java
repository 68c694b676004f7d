/*
 * Static facade that forwards file reading to FileReadUtils, YAML loading to LoggerUtils,
 * archiving to Zip and writing to WriterFile, plus two path-string helpers. The zip overloads
 * without a target derive one beside the source and return the path they used.
 */
package com.evvivex.utils;

import com.evvivex.logger.LoggerUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class FileUtils {

	public static List<String> readJarFile(String path) {
		return FileReadUtils.readJarFile(path);
	}

	public static List<String> readLocalFile(String path) {
		return FileReadUtils.readLocalFile(path);
	}

	public static <T> List<T> readLocalFile(String path, Function<String, T> func) {
		return FileReadUtils.readLocalFile(path, func);
	}

	public static Map<?, ?> loadYml(String fileName) {
		return LoggerUtils.loadYml(fileName);
	}

	/** 读取yml文件中指定前缀的值 */
	public static Object readYmlValue(String fileName, String prefix) {
		return LoggerUtils.readYmlValue(fileName, prefix);
	}

	public static String zip(String path) {
		File source = new File(path);
		// The archive sits next to the source with a millisecond stamp, e.g. /data/app becomes
		// /data/app.<millis>.zip; a bare name with no parent such as "app" gives a relative
		// "app.<millis>.zip".
		String target = new File(source.getParentFile(), source.getName() + "." + System.currentTimeMillis() + ".zip").getPath();
		Zip.zip(path, target, new String[0]);
		return target;
	}

	public static String zip(String path, String[] includeExts) {
		File source = new File(path);
		String target = new File(source.getParentFile(), source.getName() + "." + System.currentTimeMillis() + ".zip").getPath();
		Zip.zip(path, target, includeExts);
		return target;
	}

	/**
	 * The caller's target is returned unchanged so the call can be used inline.
	 */
	public static String zip(String path, String target) {
		Zip.zip(path, target, new String[0]);
		return target;
	}

	public static String zip(String path, String target, String[] includeExts) {
		Zip.zip(path, target, includeExts);
		return target;
	}

	public static void unzip(InputStream zipInStream, String target) {
		Zip.unzip(zipInStream, target);
	}

	public static void unzip(String source, String target) {
		Zip.unzip(source, target);
	}

	public static void writeFile(String path, Collection<?> list) {
		// Overwrites rather than appends.
		WriterFile.write(path, list, false);
	}

	public static void writeFile(String path, Collection<?> list, boolean isAppend) {
		WriterFile.write(path, list, isAppend);
	}

	public static void createDirs(String path) {
		WriterFile.createDirs(path);
	}

	/** 两个及以上的连续斜杠替换成一个，冒号后的斜杠（如协议头）不受影响 */
	public static String replaceSlash(String path) {
		if (StrUtils.isNull(path)) {
			return "";
		}
		return path.replaceAll("(?<!:)//+", "/");
	}

	/** 返回文件路径的文件名 */
	public static String fileName(String path) {
		// Returns the last path element, e.g. "a/b/c.txt" gives "c.txt".
		return new File(path).getName();
	}
}
