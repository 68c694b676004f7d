/*
 * Loads a YAML document into a map, looking first for a file at the given path and then for a
 * classpath resource, and walks dotted keys through nested maps; any failure is logged and becomes
 * an empty map.
 */
package com.evvivex.logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * 日志配置工具类，读取yml配置文件
 */
public class LoggerUtils {

	/** 加载yml文件，先找本地文件，再找classpath资源，都不存在时返回空Map */
	public static Map<?, ?> loadYml(String fileName) {
		try (InputStream in = new File(fileName).isFile() ? new FileInputStream(fileName)
				: LoggerUtils.class.getClassLoader().getResourceAsStream(fileName)) {
			// A missing resource and an empty document both end as an empty map; a top-level list
			// fails the cast to Map and lands in the catch.
			Map<?, ?> map = in == null ? null : new Yaml().load(in);
			return map == null ? new HashMap<>() : map;
		} catch (Exception e) {
			Ulog.info("loadYml fileName = " + fileName);
			Ulog.error(e);
			return new HashMap<>();
		}
	}

	/** 读取yml文件中指定前缀的值，如：server.port，路径不存在时返回null */
	public static Object readYmlValue(String fileName, String prefix) {
		Object value = loadYml(fileName);
		// For server.port the loop takes get("server") and then get("port"); if a step meets a
		// scalar instead of a map, the result is null.
		for (String key : prefix.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}
}
