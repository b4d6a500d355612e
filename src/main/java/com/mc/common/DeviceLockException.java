/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package com.mc.common;

public class DeviceLockException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeviceLockException(String message) {
		super(message);
	}
}
