/*
 * Serializes objects to JSON through one shared Jackson ObjectMapper and rethrows Jackson's
 * checked exception unchecked, so callers need no throws clause.
 */
package com.evvivex.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具类，基于Jackson
 */
public class JsonUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** 对象转换为JSON字符串 */
	public static String toJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}
}
