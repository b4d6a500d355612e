package com.mc.api.script.exception;

/**
 * The user stopped the script while it was waiting.
 */
public class AsynchronousUserException extends Exception {
	private static final long serialVersionUID = 1L;

	public AsynchronousUserException(String message) {
		super(message);
	}
}
