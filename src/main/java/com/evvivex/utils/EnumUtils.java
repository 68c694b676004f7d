/*
 * Process-wide registry that maps a group name to a code-to-name map. The add overloads fill it
 * from Enums arrays, String[][] rows or plain maps, and name, isNull, enums and enumList read it.
 */
package com.evvivex.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 统一的枚举工具类
 */
public class EnumUtils {

	private static Map<String, Map<String, String>> enumMap = new HashMap<>();

	/** 添加枚举，代码、中文名 */
	public static void add(String field, Enums[] e) {
		// Replaces any existing group rather than merging; Collectors.toMap throws
		// IllegalStateException when two constants share a code.
		enumMap.put(field, Arrays.stream(e).collect(Collectors.toMap(Enums::code, Enums::cname)));
	}

	/** 添加枚举，每行为代码、名称 */
	public static void add(String field, String[][] args) {
		add(field, enumMap(args));
	}

	/** 添加枚举，已存在则合并 */
	public static void add(String field, Map<String, String> map) {
		// The first map given for a group is stored itself, so later merges write into that
		// caller's map object.
		if (enumMap.get(field) == null) {
			enumMap.put(field, map);
		} else {
			enumMap.get(field).putAll(map);
		}
	}

	/** 根据代码获取代码翻译中的名称 */
	public static String name(String field, Object value) {
		// Lookup uses the value object itself, so an Integer 1 never matches key "1" and falls
		// back to StrUtils.trimStr(value).
		return enums(field).getOrDefault(value, StrUtils.trimStr(value));
	}

	/** 判断代码翻译后的名称是否为空 */
	public static boolean isNull(String field, Object value) {
		return StrUtils.isNull(name(field, value));
	}

	/** 获取指定枚举的Map集合，key是枚举值，value是对应的名称 */
	public static Map<String, String> enums(String field) {
		// An unknown group yields a fresh empty map that is not registered, so writes to it are
		// lost.
		return enumMap.getOrDefault(field, new HashMap<>());
	}

	/** 将枚举Map对象转换为{code:'',name:''}格式,适合提供前端下拉列表 */
	public static List<Map<String, String>> enumList(String field) {
		return enums(field).entrySet().stream().map(entry -> {
			Map<String, String> result = new HashMap<>();
			result.put("code", entry.getKey());
			result.put("name", entry.getValue());
			return result;
		}).collect(Collectors.toList());
	}

	/** 将String[][]转换为Map<String, String>格式 */
	private static Map<String, String> enumMap(String[][] args) {
		// Each row uses elements 0 and 1 only; a shorter row throws
		// ArrayIndexOutOfBoundsException.
		return Stream.of(args).collect(Collectors.toMap(e -> e[0], e -> e[1]));
	}
}
