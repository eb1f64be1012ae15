package com.google.android.gms.b;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Play services analytics' event hit builder, under the name the app calls:
 * a(String) category, b(String) action, c(String) label, a() builds the hit.
 */
public class i {
	private final Map<String, String> hit = new TreeMap<String, String>();

	public i a(String category) {
		hit.put("category", category);
		return this;
	}

	public i b(String action) {
		hit.put("action", action);
		return this;
	}

	public i c(String label) {
		hit.put("label", label);
		return this;
	}

	public Map<String, String> a() {
		return new TreeMap<String, String>(hit);
	}
}
