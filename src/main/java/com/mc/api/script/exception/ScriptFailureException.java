/*
 * A checked exception that carries only a message and no cause.
 */
package com.mc.api.script.exception;

public class ScriptFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScriptFailureException(String message) {
		super(message);
	}
}
