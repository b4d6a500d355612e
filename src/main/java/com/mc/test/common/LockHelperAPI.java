package com.mc.test.common;

import java.util.concurrent.ConcurrentHashMap;

public class LockHelperAPI {
	private static ConcurrentHashMap<Integer, LockHelper> s_lockHelpers = new ConcurrentHashMap<>();

	/**
	 * creates (or reuses) the lock helper tied to a device.
	 */
	public static LockHelper createLockHelper(int mcdID) {
		return s_lockHelpers.computeIfAbsent(mcdID, k -> new LockHelper());
	}
}
