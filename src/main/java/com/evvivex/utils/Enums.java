/*
 * Contract for code-bearing enum constants: each supplies a code, a display name and two further
 * strings. contains checks a code against every code of the implementing enum, using a list built
 * once per enum class by reflection and kept in the shared CODE_LIST_CACHE.
 */
package com.evvivex.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 枚举类型接口定义，实现枚举类型必须覆盖以下方法。 */
public interface Enums {

	/*缓存：枚举类型 -> codeList */
    Map<Class<?>, List<String>> CODE_LIST_CACHE = new ConcurrentHashMap<>();

	/** 代码 */
	String code();

	/** 中文描述 */
	String cname();

	String adapter();

	String explain();

	/** 判断代码是否存在 */
	default boolean contains(String code) {
		if (code == null) {
            return false;
        }
        // Membership uses String.equals over the cached list, so case matters.
        return getCodeList().contains(code);
	}

	/** 获取所有代码列表（带缓存） */
    default List<String> getCodeList() {
        // A constant with its own body is a subclass; its declaring class holds the constants.
        Class<?> enumClass = this instanceof Enum ? ((Enum<?>) this).getDeclaringClass() : getClass();

        // Codes follow declaration order from getEnumConstants; a non-enum implementation caches
        // an empty list, so contains is always false for it.
        return CODE_LIST_CACHE.computeIfAbsent(enumClass, cls -> {
            List<String> codes = new ArrayList<>();
            
            if (cls.isEnum()) {
                Object[] enumConstants = cls.getEnumConstants();
                for (Object enumConstant : enumConstants) {
                    if (enumConstant instanceof Enums) {
                        codes.add(((Enums) enumConstant).code());
                    }
                }
            }
            return Collections.unmodifiableList(codes);
        });
    }
}
