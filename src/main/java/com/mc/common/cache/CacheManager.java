package com.mc.common.cache;

import java.util.concurrent.ConcurrentHashMap;

/** A process-wide cache of looked-up objects, keyed by text; emptied by flushCache(). */
public class CacheManager {
	private static final ConcurrentHashMap<String, Object> s_cache = new ConcurrentHashMap<>();

	/** @return the cached object, or null when there is none */
	public static Object get(String key) {
		return s_cache.get(key);
	}

	/** Caches the object under the key; a null object removes the entry. */
	public static void put(String key, Object value) {
		if (value == null) {
			s_cache.remove(key);
		} else {
			s_cache.put(key, value);
		}
	}

	public static void flushCache() {
		s_cache.clear();
	}
}
