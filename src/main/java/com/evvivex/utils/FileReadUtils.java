/*
 * Line readers for classpath resources and local files that do not throw: failures are logged
 * through Ulog and the lines read so far are returned. Both decode with the platform default
 * charset, because InputStreamReader is built without one.
 */
package com.evvivex.utils;

import com.evvivex.logger.Ulog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.springframework.util.ResourceUtils;

class FileReadUtils {

	/**
	 * 读取jar包内部文件
	 */
	public static List<String> readJarFile(String path) {
		List<String> textFile = new ArrayList<>();
		// ClassLoader resource names take no leading slash, so "/conf/a.txt" becomes "conf/a.txt".
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		// A missing resource gives a null stream, the InputStreamReader constructor then throws
		// NullPointerException, and an empty list is returned after logging.
		try (
				InputStream in = ResourceUtils.class.getClassLoader().getResourceAsStream(path);
				BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = br.readLine()) != null) {
				textFile.add(line);
			}
		} catch (Exception e) {
			Ulog.info("readJarFile path = " + path);
			Ulog.error(e);
		}
		return textFile;
	}

	/**
	 * 读取本地文件
	 */
	public static List<String> readLocalFile(String path) {
		return readLocalFile(path, s -> s);
	}

	/**
	 * 读取本地文件
	 */
	public static <T> List<T> readLocalFile(String path, Function<String, T> func) {
		List<T> list = new ArrayList<>();
		// An absent path returns an empty list without logging.
		if (!new File(path).exists()) {
			return list;
		}
		try (
				FileInputStream fin = new FileInputStream(path);
				InputStreamReader reader = new InputStreamReader(fin);
				BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				// func maps each raw line, e.g. Integer::valueOf yields a List<Integer>; an
				// exception from func stops reading at that line, keeping the lines mapped before
				// it.
				list.add(func.apply(line));
			}
		} catch (HttpUtilsException e) {
			// 忽略
		} catch (Exception e) {
			Ulog.info("readLocalFile path = " + path);
			Ulog.error(e);
		}

		return list;
	}
}
