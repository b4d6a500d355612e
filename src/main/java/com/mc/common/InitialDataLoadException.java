/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package com.mc.common;

public class InitialDataLoadException extends Exception {
	private static final long serialVersionUID = 1L;

	public InitialDataLoadException(String message) {
		super(message);
	}
}
