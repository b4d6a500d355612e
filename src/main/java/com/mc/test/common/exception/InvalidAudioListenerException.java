/*
 * Checked exception carrying only a message; callers must catch or declare.
 */
package com.mc.test.common.exception;

public class InvalidAudioListenerException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidAudioListenerException(String message) {
		super(message);
	}
}
