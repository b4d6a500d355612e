package com.mc.common.device_bridge;

/**
 * The orientation of a device with an accelerometer, with the id sent over the net.
 */
public enum Orientation {
	CLOSED_VERTICAL(0), CLOSED_LEFT(1), CLOSED_RIGHT(2);

	private final int m_netID;

	Orientation(int netID) {
		m_netID = netID;
	}

	public int getNetID() {
		return m_netID;
	}
}
