/*
 * Builds zip archives from a file or a directory tree, optionally keeping only files whose names
 * end with given suffixes, and extracts archives from a path or a stream into a folder. Zipping
 * recurses through zipDir into zipFile, which applies the filter and copies each file into one
 * entry. Unzipping reads the entries in order and writes each one under the target.
 */
package com.evvivex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩、解压工具类
 */
class Zip {

	/** 将文件或目录压缩到target，includeExts不为空时只压缩这些扩展名的文件 */
	public static void zip(String path, String target, String[] includeExts) {
		File source = new File(path);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
			if (source.isDirectory()) {
				// An empty prefix makes entry names relative to the directory, so src/sub/b.txt is
				// stored as sub/b.txt and the folder's own name is not in the archive.
				zipDir(source, "", out, includeExts);
			} else {
				zipFile(source, source.getName(), out, includeExts);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 目录内的文件以相对于压缩目录的路径作为条目名 */
	private static void zipDir(File dir, String prefix, ZipOutputStream out, String[] includeExts) throws IOException {
		// listFiles returns null when the folder can't be listed, which is treated as empty;
		// folders get no entry of their own, so an empty folder leaves nothing in the archive.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				zipDir(file, prefix + file.getName() + "/", out, includeExts);
			} else {
				zipFile(file, prefix + file.getName(), out, includeExts);
			}
		}
	}

	private static void zipFile(File file, String name, ZipOutputStream out, String[] includeExts) throws IOException {
		// A null or empty suffix list keeps every file; the check is a plain endsWith, so "log"
		// keeps a.log.
		if (includeExts != null && includeExts.length > 0 && !hasExt(file.getName(), includeExts)) {
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		// Files.copy leaves the zip stream open, which closeEntry and the entries that follow
		// need.
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}

	private static boolean hasExt(String name, String[] includeExts) {
		for (String ext : includeExts) {
			if (name.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/** 解压zip文件到target目录 */
	public static void unzip(String source, String target) {
		try (InputStream in = new FileInputStream(source)) {
			unzip(in, target);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 解压zip流到target目录，自动创建需要的目录 */
	public static void unzip(InputStream zipInStream, String target) {
		try (ZipInputStream in = new ZipInputStream(zipInStream)) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An entry can arrive without a directory entry before it, so its parent folders
				// are created here.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					// transferTo on a ZipInputStream copies only the current entry's data.
					in.transferTo(out);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
