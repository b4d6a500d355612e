package com.mc.test.common;

/**
 * The lock helper of a test script: a primary lock, and whether the SIM card stays
 * retained when the device is unlocked.
 */
public class LockHelper extends com.mc.api.device.helper.LockHelper {
	private boolean m_simRetain;

	public LockHelper() {
		super(LockType.PRIMARY);
	}

	public boolean getSimRetain() {
		return m_simRetain;
	}
}
