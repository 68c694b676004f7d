/*
 * Reflection helpers that read and write fields by name, copy same-named fields between objects,
 * and deep-clone nested Maps and Lists. Field lookups, per-class field lists and setter lookups
 * are memoized in three concurrent maps keyed by class or by "className#member" strings, and
 * clearCache drops those entries. setProperty prefers a public setter and falls back to writing
 * the field directly, while getProperty only reads the field. copyProperties drives both over the
 * fields of the source's class hierarchy.
 */
package com.evvivex.utils;

import com.evvivex.logger.Ulog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;

/**
 * 类处理工具类
 */
public class ClassUtils {

	/** 类字段缓存 */
    private static final Map<Class<?>, List<Field>> CLASS_FIELDS_CACHE = new ConcurrentHashMap<Class<?>, List<Field>>();

    /** 字段缓存：key格式 "类名#字段名" -> Field */
    private static final Map<String, Field> FIELD_CACHE = new ConcurrentHashMap<String, Field>();

    /** setter方法缓存：key格式 "类名#setXxx" -> Method（NO_SETTER_MARKER表示没有setter） */
    private static final Map<String, Method> SETTER_CACHE = new ConcurrentHashMap<String, Method>();

    /**
     * Sentinel kept in SETTER_CACHE for keys with no matching setter; it is compared by identity
     * so later calls skip the getMethod search.
     */
    private static final Method NO_SETTER_MARKER;

    static {
        try {
            // 用 Object.class 的方法作为缓存中的“未找到”标记，避免 null 值问题
            NO_SETTER_MARKER = Object.class.getMethod("toString");
        } catch (Exception e) {
            throw new RuntimeException("初始化NO_SETTER_MARKER失败", e);
        }
    }


	/** 拷贝类属性，仅支持同名字段的拷贝。源属性为null的时候，目的属性值清除为null */
	public static void copyProperties(Object source, Object target) {
		// Fields come from the source's class chain, but each is read and written by name on the
		// target through getField, so names the target lacks are skipped by setProperty.
		List<Field> fields = getClassFields(source.getClass());
		for (Field field : fields) {
			Object sv = getProperty(source, field.getName());
			Object tv = getProperty(target, field.getName());

			// Equal values, including both null, are left alone so no setter runs needlessly.
			if (Objects.equals(sv, tv)) {
				continue;
			}
			if (sv != null) {
				setProperty(target, field.getName(), sv);
			} else {
				setProperty(target, field.getName(), null);
			}
		}
	}

	/** 设置对象的某个属性 */
	public static void setProperty(Object data, String field, Object value) {
        // A name not found anywhere in the target's class chain makes this a silent no-op.
        Field aField = getField(data, field);
        if (aField == null) {
            return;
        }

        // Key example: field "name" on com.x.User gives "com.x.User#setName".
        String setterKey = data.getClass().getName() + "#set" + StrUtils.uppFstChar(field);
        Method method = SETTER_CACHE.get(setterKey);
        if (method == null) {
            try {
                // getMethod finds only public methods whose parameter type exactly matches the
                // field type, e.g. an int field "age" needs setAge(int); setAge(Integer) is not
                // found.
                method = data.getClass().getMethod(
                    "set" + StrUtils.uppFstChar(field), aField.getType()
                );
                method.setAccessible(true);
                SETTER_CACHE.put(setterKey, method);
            } catch (Exception e) {
                SETTER_CACHE.put(setterKey, NO_SETTER_MARKER);
            }
        }

        // 缓存命中且是真实方法，则调用
        if (method != null && method != NO_SETTER_MARKER) {
            try {
                method.invoke(data, value);
                return;
            } catch (Exception e) {
            	Ulog.debug("设置值出错：dataType[" + data.getClass().getName() + "],column[" + field + "],value["
                        + value + "]" + e.getMessage());
            }
        }

        try {
            aField.set(data, value);
        } catch (Exception e) {
            // Second attempt passes the value through StrUtils.trimStr; if that also fails a
            // warning is logged and the field keeps its old value.
            try {
                aField.set(data, StrUtils.trimStr(value));
            } catch (Exception e1) {
                Ulog.warn("设置值出错：dataType[" + data.getClass().getName() + "],column[" + field + "],value["
                        + value + "]" + e1.getMessage());
            }
        }
    }

	/** 提取一个对象的某个字段内容 */
	public static Object getProperty(Object arg, String field) {
		// Returns null both for a missing field and for a field holding null, so callers cannot
		// tell them apart.
		Field aField = getField(arg, field);
		if (aField != null) {
			try {
				return aField.get(arg);
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	/**
     * 获取类的字段，支持缓存，对于同一个类的不同对象会反复调用此方法，缓存字段就提高了性能。
     * 会自动找父类的同名字段。
     */
    public static Field getField(Object arg, String field) {
        // Keyed by the runtime class, so a subclass instance gets its own entry. computeIfAbsent
        // stores nothing when findField returns null, so missing names are searched again on every
        // call.
        String fieldKey = arg.getClass().getName() + "#" + field;

        return FIELD_CACHE.computeIfAbsent(fieldKey, k -> findField(arg, field));
    }

    private static Field findField(Object arg, String field) {
        Class<?> clazz = arg.getClass();

        // Walks from the runtime class upward, so a subclass field hides a same-named parent
        // field.
        while (clazz != Object.class) {
            try {
                Field aField = clazz.getDeclaredField(field);
                aField.setAccessible(true);
                return aField;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /** 获取一个类的字段集合，遍历包括继承的父类，属性包括私有等。 */
    public static List<Field> getClassFields(Class<?> cla) {
        // The cached list is unmodifiable and includes static fields, since getDeclaredFields
        // returns them too.
        return CLASS_FIELDS_CACHE.computeIfAbsent(cla, k -> 
            collectClassFieldsRecursively(cla));
    }

    /** 递归收集类（及父类）的所有字段，按父类在前、子类在后的顺序 */
    private static List<Field> collectClassFieldsRecursively(Class<?> cla) {
        List<Field> fields = new ArrayList<Field>();
        collectFields(cla, fields);
        return Collections.unmodifiableList(fields);
    }

    private static void collectFields(Class<?> clazz, List<Field> fields) {
        // 递归到父类
        if (clazz == null || clazz == Object.class) {
            return;
        }
        // Recursing before adding puts parent fields ahead of child fields; a name declared at two
        // levels appears twice.
        collectFields(clazz.getSuperclass(), fields);

        // 添加当前类的字段
        Field[] fieldArray = clazz.getDeclaredFields();
        for (Field field : fieldArray) {
            field.setAccessible(true);
            fields.add(field);
        }
    }

	/** 获取字段泛型类中的泛型对象，如：List<String> 返回String.class对象 */
	public static Class<?> getFieldGenericity(Field field) {
		Type type = field.getGenericType(); // 如果没有实现ParameterizedType接口，即不支持泛型，所以直接返回null
		if (type instanceof ParameterizedType) { // 强制类型转换
			ParameterizedType pt = (ParameterizedType) type;
			// 取得泛型类型的泛型参数
			return (Class<?>) pt.getActualTypeArguments()[0];
		}

		return null;
	}
	
	/** 清除全部缓存 */
    public static void clearCache() {
        CLASS_FIELDS_CACHE.clear();
        FIELD_CACHE.clear();
        SETTER_CACHE.clear();
    }

    /** 清除指定类的相关缓存 */
    public static void clearCache(Class<?> clazz) {
        if (clazz != null) {
            CLASS_FIELDS_CACHE.remove(clazz);

            // The trailing '#' keeps clearing "com.x.User" from also removing entries of
            // "com.x.UserDto".
            String prefix = clazz.getName() + "#";
            FIELD_CACHE.keySet().removeIf(key -> key.startsWith(prefix));
            SETTER_CACHE.keySet().removeIf(key -> key.startsWith(prefix));
        }
    }

    /** 简单类型判断 */
    public static boolean isBaseType(Object arg) {
        // null yields false; the listed types are treated as leaves that clones share rather than
        // copy.
        return (arg instanceof String ||
                arg instanceof Boolean ||
                arg instanceof Short ||
                arg instanceof Integer ||
                arg instanceof Long ||
                arg instanceof Float ||
                arg instanceof Double ||
                arg instanceof Character ||
                arg instanceof Byte ||
                arg instanceof BigDecimal ||
                arg instanceof BigInteger ||
                arg instanceof Enum);
    }

    /** 克隆Map，嵌套的Map和List递归克隆，其它对象新建后拷贝属性 */
    public static Map<?, ?> cloneMap(Map<?, ?> source) {
        Map target = null;
        try {
            // Needs an accessible no-arg constructor on the source map's class; otherwise a
            // RuntimeException is thrown.
            target = source.getClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("克隆对象时创建新对象失败", e);
        }

        for (Map.Entry<?, ?> entry : source.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                // Keys are reused as is; only values are cloned.
                target.put(entry.getKey(), cloneMap((Map) value));
                continue;
            }
            if (value instanceof List) {
                target.put(entry.getKey(), cloneList((List) value));
                continue;
            }
            // Null and base-type values are shared, not copied.
            if (value == null || isBaseType(value)) {
                target.put(entry.getKey(), value);
                continue;
            }
            // 支持 Cloneable 接口的通过反射调用 clone
            if (value instanceof Cloneable) {
                try {
                    // getMethod sees only a public clone; a Cloneable class that keeps Object's
                    // protected clone ends up in a RuntimeException.
                    Method method = value.getClass().getMethod("clone");
                    Object newValue = method.invoke(value);
                    target.put(entry.getKey(), newValue);
                    continue;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            Object newValue = null;
            try {
                newValue = value.getClass().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("克隆对象时创建新对象失败", e);
            }
            // Spring copies bean properties through getters and setters one level deep, so nested
            // objects inside the bean stay shared.
            BeanUtils.copyProperties(value, newValue);
            target.put(entry.getKey(), newValue);
        }

        return target;
    }

    /**
     * Same rules as cloneMap, except there is no Cloneable branch, so Cloneable elements are
     * rebuilt through a new instance and a property copy.
     */
    public static List<?> cloneList(List<?> source) {
        List target = null;
        try {
            target = source.getClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("克隆对象时创建新对象失败", e);
        }

        for (Object value : source) {
            if (value instanceof Map) {
                target.add(cloneMap((Map) value));
                continue;
            }
            if (value instanceof List) {
                target.add(cloneList((List) value));
                continue;
            }
            if (value == null || isBaseType(value)) {
                target.add(value);
                continue;
            }

            Object newValue = null;
            try {
                newValue = value.getClass().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("克隆对象时创建新对象失败", e);
            }
            BeanUtils.copyProperties(value, newValue);
            target.add(newValue);
        }

        return target;
    }
}
