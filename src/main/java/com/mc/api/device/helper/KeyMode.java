package com.mc.api.device.helper;

/**
 * The mode of the keypad in which a key string is sent.
 */
public enum KeyMode {
	NUMERIC, ALPHA, SYMBOL;

	/**
	 * @return the mode whose name equals the text, ignoring case; null when there is none
	 */
	public static KeyMode fromString(String text) {
		if (text != null) {
			for (KeyMode mode : values()) {
				if (mode.name().equalsIgnoreCase(text.trim())) {
					return mode;
				}
			}
		}
		return null;
	}
}
