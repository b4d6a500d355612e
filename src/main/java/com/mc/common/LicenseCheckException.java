/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package com.mc.common;

public class LicenseCheckException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseCheckException(String message) {
		super(message);
	}
}
