/*
 * Exercises the ClassUtils reflection helpers on small nested classes: reading and writing
 * properties through setters or inherited fields, ordered field lists with a per-class cache that
 * can be cleared, property copying, and deep cloning of maps and lists, which copies beans but
 * hands back base-type values unchanged.
 */
package com.evvivex.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ClassUtilsTest {

	public static class Parent {
		protected String name;
		private Integer age;
	}

	public static class Child extends Parent {
		private String nick;
		private List<String> tags;

		/**
		 * Appending ! lets the tests tell whether a value went through this setter or straight
		 * into the field.
		 */
		public void setNick(String nick) {
			this.nick = nick + "!";
		}
	}

	public static class Bean {
		private String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Copying carries nulls too: the source's null age overwrites the 5 set on the target.
	 */
	@Test
	void copyPropertiesClearsOnNull() {
		Child source = new Child();
		source.name = "a";
		Child target = new Child();
		ClassUtils.setProperty(target, "age", 5);
		ClassUtils.copyProperties(source, target);
		assertEquals("a", target.name);
		assertNull(ClassUtils.getProperty(target, "age"));
	}

	/**
	 * An unknown property is ignored without an exception and reads back as null; nick reads n!
	 * because setProperty used the setter, and age is found on Parent.
	 */
	@Test
	void setAndGetPropertyThroughSetterAndParentField() {
		Child child = new Child();
		ClassUtils.setProperty(child, "nick", "n");
		ClassUtils.setProperty(child, "age", 7);
		ClassUtils.setProperty(child, "unknown", "x");
		assertEquals("n!", ClassUtils.getProperty(child, "nick"));
		assertEquals(7, ClassUtils.getProperty(child, "age"));
		assertEquals(Parent.class, ClassUtils.getField(child, "age").getDeclaringClass());
		assertNull(ClassUtils.getProperty(child, "unknown"));
	}

	/**
	 * Fields come back parents first, in declaration order; getFieldGenericity gives the element
	 * type of List<String> and null for a non-generic field.
	 */
	@Test
	void classFieldsParentsFirstAndGenericity() throws Exception {
		List<String> names = ClassUtils.getClassFields(Child.class).stream().map(Field::getName)
				.collect(Collectors.toList());
		assertEquals(List.of("name", "age", "nick", "tags"), names);
		assertEquals(String.class, ClassUtils.getFieldGenericity(Child.class.getDeclaredField("tags")));
		assertNull(ClassUtils.getFieldGenericity(Child.class.getDeclaredField("nick")));
	}

	/**
	 * Repeat calls return the same cached list until that class's entry, or the whole cache, is
	 * cleared.
	 */
	@Test
	void clearCacheForgetsFields() {
		List<Field> cached = ClassUtils.getClassFields(Bean.class);
		assertSame(cached, ClassUtils.getClassFields(Bean.class));
		ClassUtils.clearCache(Bean.class);
		List<Field> reloaded = ClassUtils.getClassFields(Bean.class);
		assertNotSame(cached, reloaded);
		ClassUtils.clearCache();
		assertNotSame(reloaded, ClassUtils.getClassFields(Bean.class));
	}

	@Test
	void cloneMapAndListCopyNestedValues() {
		Bean bean = new Bean();
		bean.setValue("v");
		Map<String, Object> nested = new HashMap<>();
		nested.put("bean", bean);
		List<Object> list = new ArrayList<>(List.of("s", bean));
		Map<String, Object> source = new HashMap<>();
		source.put("map", nested);
		source.put("list", list);
		source.put("num", 1);
		// Added after the list went into the map, so the copy must keep a null element at index 2,
		// just as the null value under none must survive.
		list.add(null);
		source.put("none", null);
		// Stored under their class names, these values must come back as the very same instances,
		// not as copies.
		Object[] shared = {BigDecimal.ONE, (byte) 1, TimeUnit.SECONDS};
		for (Object value : shared) {
			source.put(value.getClass().getName(), value);
		}

		Map<?, ?> copy = ClassUtils.cloneMap(source);
		Map<?, ?> nestedCopy = (Map<?, ?>) copy.get("map");
		assertNotSame(nested, nestedCopy);
		Bean beanCopy = (Bean) nestedCopy.get("bean");
		assertNotSame(bean, beanCopy);
		assertEquals("v", beanCopy.getValue());
		List<?> listCopy = (List<?>) copy.get("list");
		assertNotSame(list, listCopy);
		assertEquals("s", listCopy.get(0));
		assertNotSame(bean, listCopy.get(1));
		assertEquals("v", ((Bean) listCopy.get(1)).getValue());
		assertEquals(1, copy.get("num"));
		assertNull(listCopy.get(2));
		assertTrue(copy.containsKey("none"));
		for (Object value : shared) {
			assertSame(value, copy.get(value.getClass().getName()));
		}
		assertTrue(ClassUtils.isBaseType(1L));
		assertFalse(ClassUtils.isBaseType(bean));
	}
}
