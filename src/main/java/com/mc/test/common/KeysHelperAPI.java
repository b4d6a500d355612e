package com.mc.test.common;

import java.util.concurrent.ConcurrentHashMap;

public class KeysHelperAPI {
	private static ConcurrentHashMap<Integer, KeysHelper> s_keysHelpers = new ConcurrentHashMap<>();

	/**
	 * @return the keys helper of the device, created on demand
	 */
	public static KeysHelper getKeysHelper(int mcdID) {
		return s_keysHelpers.computeIfAbsent(mcdID, k -> new KeysHelper());
	}

	public static void removeKeysHelper(int mcdID) {
		s_keysHelpers.remove(mcdID);
	}
}
