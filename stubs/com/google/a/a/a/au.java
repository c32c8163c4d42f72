/*
 * Stand-in for Google Analytics v3's MapBuilder under its short name au: builds an event hit.
 */
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class au {
	private final Map<String, String> map = new HashMap<String, String>();

	private au() {
	}

	/** An event; a null value is stored as null. */
	public static au a(String category, String action, String label, Long value) {
		au builder = new au();
		builder.map.put("category", category);
		builder.map.put("action", action);
		builder.map.put("label", label);
		builder.map.put("value", value == null ? null : value.toString());
		return builder;
	}

	/** The hit's fields. */
	public Map<String, String> a() {
		return map;
	}
}
