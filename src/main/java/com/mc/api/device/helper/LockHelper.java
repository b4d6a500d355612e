/*
 * Holds a lock type fixed at construction; a null type is stored as given.
 */
package com.mc.api.device.helper;

/**
 * How a device is locked.
 */
public class LockHelper {
	public enum LockType { PRIMARY, SECONDARY }

	private final LockType m_lockType;

	public LockHelper(LockType lockType) {
		m_lockType = lockType;
	}

	public LockType getLockType() {
		return m_lockType;
	}
}
