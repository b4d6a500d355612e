/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package com.mc.test.common.exception;

public class BREWApplicationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BREWApplicationException(String message) {
		super(message);
	}
}
