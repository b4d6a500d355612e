/*
 * A checked exception that carries only a message and no cause.
 */
package com.mc.api.device.exception;

public class NoSuchDeviceException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSuchDeviceException(String message) {
		super(message);
	}
}
