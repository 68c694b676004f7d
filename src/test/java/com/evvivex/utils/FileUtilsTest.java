/*
 * Checks FileUtils against a JUnit temporary folder and a test.yml classpath resource: reading
 * resource and local lines, YAML lookups, zipping with and without suffix filters followed by
 * unzipping, writing files and tidying paths.
 */
package com.evvivex.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

	@TempDir
	Path dir;

	private String path(String name) {
		return dir.resolve(name).toString();
	}

	/**
	 * For resources the leading slash is optional, and a missing resource gives an empty list
	 * rather than an exception.
	 */
	@Test
	void readJarFileWithOrWithoutSlash() {
		List<String> lines = FileUtils.readJarFile("test.yml");
		assertEquals(List.of("server:", "  port: 8080", "name: utils"), lines);
		assertEquals(lines, FileUtils.readJarFile("/test.yml"));
		assertTrue(FileUtils.readJarFile("missing.txt").isEmpty());
	}

	@Test
	void readLocalFilePlainAndMapped() throws Exception {
		Files.write(dir.resolve("n.txt"), List.of("1", "22"));
		assertEquals(List.of("1", "22"), FileUtils.readLocalFile(path("n.txt")));
		// The second form maps each line, here parsing 1 and 22 into integers.
		assertEquals(List.of(1, 22), FileUtils.readLocalFile(path("n.txt"), Integer::valueOf));
		assertTrue(FileUtils.readLocalFile(path("missing.txt")).isEmpty());
	}

	/**
	 * YAML parses 8080 as an Integer; a missing key and a key below the scalar name both give
	 * null, and a local path is read when it names a file.
	 */
	@Test
	void loadYmlAndReadValue() throws Exception {
		assertEquals("utils", FileUtils.loadYml("test.yml").get("name"));
		assertEquals(8080, FileUtils.readYmlValue("test.yml", "server.port"));
		assertNull(FileUtils.readYmlValue("test.yml", "server.host"));
		assertNull(FileUtils.readYmlValue("test.yml", "name.first"));
		Files.write(dir.resolve("local.yml"), List.of("a:", "  b: local"));
		assertEquals("local", FileUtils.readYmlValue(path("local.yml"), "a.b"));
		assertTrue(FileUtils.loadYml(path("none.yml")).isEmpty());
	}

	@Test
	void zipAndUnzipFolder() throws Exception {
		Files.createDirectories(dir.resolve("src/sub"));
		Files.writeString(dir.resolve("src/a.log"), "A");
		Files.writeString(dir.resolve("src/sub/b.txt"), "B");
		Files.writeString(dir.resolve("src/sub/c.log"), "C");

		// With no target, the archive lands in the source's parent folder.
		String all = FileUtils.zip(path("src"));
		assertEquals(dir.toFile(), new File(all).getParentFile());
		FileUtils.unzip(all, path("all"));
		assertEquals("A", Files.readString(dir.resolve("all/a.log")));
		assertEquals("B", Files.readString(dir.resolve("all/sub/b.txt")));
		assertEquals("C", Files.readString(dir.resolve("all/sub/c.log")));

		// The log filter keeps a.log and sub/c.log and drops sub/b.txt.
		String logs = FileUtils.zip(path("src"), path("logs.zip"), new String[] {"log"});
		try (InputStream in = new FileInputStream(logs)) {
			FileUtils.unzip(in, path("logs"));
		}
		assertEquals("A", Files.readString(dir.resolve("logs/a.log")));
		assertEquals("C", Files.readString(dir.resolve("logs/sub/c.log")));
		assertFalse(Files.exists(dir.resolve("logs/sub/b.txt")));

		FileUtils.unzip(FileUtils.zip(path("src/a.log"), path("one.zip")), path("one"));
		assertEquals("A", Files.readString(dir.resolve("one/a.log")));

		// A bare relative name has no parent: the archive goes beside it in the working folder.
		Path bare = Files.createTempDirectory(Path.of(""), "zip");
		// Declared outside the try so that the finally block can delete whichever archives were
		// made before a failure; any not made stay null.
		String[] zips = new String[2];
		try {
			Files.writeString(bare.resolve("d.log"), "D");
			zips[0] = FileUtils.zip(bare.toString());
			zips[1] = FileUtils.zip(bare.toString(), new String[] {"log"});
			for (String zip : zips) {
				// Both archives are named after the folder path followed by a dot.
				assertTrue(zip.startsWith(bare + "."), zip);
				FileUtils.unzip(zip, path("bare"));
			}
			assertEquals("D", Files.readString(dir.resolve("bare/d.log")));
		} finally {
			for (String zip : zips) {
				if (zip != null) {
					new File(zip).delete();
				}
			}
			// Files.delete fails on a folder that isn't empty, so d.log goes first; this cleanup
			// matters because the folder sits in the working folder, not in the temporary one.
			Files.deleteIfExists(bare.resolve("d.log"));
			Files.delete(bare);
		}
	}

	/**
	 * Writing twice without append leaves only the second list, append adds after it, and the
	 * first write creates the missing new folder.
	 */
	@Test
	void writeFileOverwritesOrAppends() {
		String file = path("new/out.txt");
		FileUtils.writeFile(file, List.of("a", 1));
		FileUtils.writeFile(file, List.of("b"));
		assertEquals(List.of("b"), FileUtils.readLocalFile(file));
		FileUtils.writeFile(file, List.of("c"), true);
		assertEquals(List.of("b", "c"), FileUtils.readLocalFile(file));
		FileUtils.createDirs(path("x/y/z"));
		assertTrue(Files.isDirectory(dir.resolve("x/y/z")));
	}

	/**
	 * Runs of slashes collapse to one while the two after http: stay, and a blank path gives an
	 * empty string.
	 */
	@Test
	void replaceSlashAndFileName() {
		assertEquals("http://a/b/c", FileUtils.replaceSlash("http://a//b///c"));
		assertEquals("", FileUtils.replaceSlash(" "));
		assertEquals("c.txt", FileUtils.fileName("/a/b/c.txt"));
	}
}
