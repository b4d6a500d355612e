package com.mc.api.device.helper;

/**
 * How keys are pressed and touches are made: hold time and delay time in milliseconds
 * (0 = unset) and the offsets added to a touch location.
 */
public class KeysHelper {
	/**
	 * Zero fields are sent to the device as they are and mean unset.
	 */
	private int m_holdTime;
	private int m_delayTime;
	private int m_touchXOffset;
	private int m_touchYOffset;

	public int getHoldTime() {
		return m_holdTime;
	}

	public void setHoldTime(int holdTime) {
		m_holdTime = holdTime;
	}

	public int getDelayTime() {
		return m_delayTime;
	}

	public void setDelayTime(int delayTime) {
		m_delayTime = delayTime;
	}

	public int getTouchXOffset() {
		return m_touchXOffset;
	}

	public void setTouchXOffset(int offset) {
		m_touchXOffset = offset;
	}

	public int getTouchYOffset() {
		return m_touchYOffset;
	}

	public void setTouchYOffset(int offset) {
		m_touchYOffset = offset;
	}
}
