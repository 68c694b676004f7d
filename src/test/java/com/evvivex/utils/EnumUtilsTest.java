/*
 * Checks the EnumUtils registry of code-to-name groups, filled from enums, string pairs or maps,
 * and the code lookups that an Enums implementation gains.
 */
package com.evvivex.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EnumUtilsTest {

	enum Sex implements Enums {
		/**
		 * The empty body makes FEMALE an anonymous subclass, so getCodeList called on it must
		 * still see both constants.
		 */
		MALE("1", "男"), FEMALE("2", "女") {
		};

		private final String code;
		private final String cname;

		Sex(String code, String cname) {
			this.code = code;
			this.cname = cname;
		}

		public String code() {
			return code;
		}

		public String cname() {
			return cname;
		}

		public String adapter() {
			return null;
		}

		public String explain() {
			return null;
		}
	}

	/**
	 * Adding to an existing group merges into it, a repeated code takes the newer name, an
	 * unregistered code comes back trimmed, and an unknown group gives an empty map.
	 */
	@Test
	void addAndTranslateCodes() {
		EnumUtils.add("sex", Sex.values());
		assertEquals("男", EnumUtils.name("sex", "1"));

		EnumUtils.add("color", new String[][] {{"r", "红"}, {"g", "绿"}});
		Map<String, String> more = new HashMap<>();
		more.put("g", "青");
		more.put("b", "蓝");
		EnumUtils.add("color", more);
		assertEquals(Map.of("r", "红", "g", "青", "b", "蓝"), EnumUtils.enums("color"));
		assertEquals("x", EnumUtils.name("color", " x "));
		assertTrue(EnumUtils.isNull("color", null));
		assertFalse(EnumUtils.isNull("color", "r"));
		assertTrue(EnumUtils.enumList("color").contains(Map.of("code", "b", "name", "蓝")));
		assertEquals(3, EnumUtils.enumList("color").size());
		assertTrue(EnumUtils.enums("none").isEmpty());
	}

	@Test
	void enumContainsItsOwnCodes() {
		assertTrue(Sex.MALE.contains("2"));
		assertFalse(Sex.MALE.contains("3"));
		assertFalse(Sex.MALE.contains(null));
		assertEquals(List.of("1", "2"), Sex.FEMALE.getCodeList());
	}
}
