package com.mc.test.common;

/**
 * The keys helper of a test script: the device keys helper plus a key resource path
 * ("library/category/name") that, when set, is sent instead of a key string.
 */
public class KeysHelper extends com.mc.api.device.helper.KeysHelper {
	public static final int UP = -1;

	private String m_resourcePath;

	public KeysHelper() {
	}

	/**
	 * Sets the touch y offset to offset * direction (UP = -1 moves the touch up).
	 */
	public void setTouchYOffset(int offset, int direction) {
		setTouchYOffset(offset * direction);
	}

	public String getResourcePath() {
		return m_resourcePath;
	}
}
