/*
 * Static map from string keys to any objects, with package-private put, get and remove.
 */
package com.brabenia.apptosd;

import java.util.HashMap;
import java.util.Map;

final public class MemMap {

	private static final Map<String, Object> map = new HashMap<String, Object>();

	private MemMap() {
		super();
	}

	static void put(String key, Object value) {
		map.put(key, value);
	}

	static Object remove(String key) {
		return map.remove(key);
	}

	static Object get(String key) {
		return map.get(key);
	}
}
