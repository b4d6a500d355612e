/*
 * Reports a failed device operation by message. State wraps non-interrupt exceptions thrown by its
 * checks in this exception.
 */
package com.mc.api.device.exception;

public class DeviceExecutionException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeviceExecutionException(String message) {
		super(message);
	}
}
