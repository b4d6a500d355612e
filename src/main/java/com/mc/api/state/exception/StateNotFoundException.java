/*
 * Thrown by State.waitFor when the check never holds before the time-out.
 */
package com.mc.api.state.exception;

public class StateNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public StateNotFoundException(String message) {
		super(message);
	}
}
