/*
 * Checked exception carrying only a message; callers must catch or declare.
 */
package com.mc.test.common.exception;

public class VideoIsStoppedException extends Exception {
	private static final long serialVersionUID = 1L;

	public VideoIsStoppedException(String message) {
		super(message);
	}
}
