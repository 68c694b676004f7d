/*
 * Writes each element of a collection as one line of a file, first creating any missing parent
 * folders.
 */
package com.evvivex.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;

/**
 * 写文件工具类
 */
class WriterFile {

	/** 将集合按行写入文件，isAppend为true时追加，否则覆盖；父目录不存在时创建 */
	public static void write(String path, Collection<?> list, boolean isAppend) {
		// getAbsoluteFile gives a bare name like out.txt the working folder as its parent, so the
		// parent is not null here.
		File parent = new File(path).getAbsoluteFile().getParentFile();
		createDirs(parent.getPath());
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(path, isAppend))) {
			for (Object line : list) {
				// String.valueOf writes a null element as the text null.
				bw.write(String.valueOf(line));
				bw.newLine();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 创建目录，包括不存在的父目录 */
	public static void createDirs(String path) {
		new File(path).mkdirs();
	}
}
