/*
 * Holds two independent unlock flags, disconnect from ensemble and unlock SIM card. Both are false
 * until set, so a fresh instance requests neither.
 */
package com.mc.api.device.helper;

/**
 * How a device is unlocked.
 */
public class UnlockHelper {
	private boolean m_disconnectFromEnsemble;
	private boolean m_unlockSimcard;

	public boolean isDisconnectFromEnsemble() {
		return m_disconnectFromEnsemble;
	}

	public void setDisconnectFromEnsemble(boolean disconnect) {
		m_disconnectFromEnsemble = disconnect;
	}

	public boolean isUnlockSimcard() {
		return m_unlockSimcard;
	}

	public void setUnlockSimcard(boolean unlockSimcard) {
		m_unlockSimcard = unlockSimcard;
	}
}
