/*
 * Checked exception that carries only the message of a failed encryption.
 */
package com.mc.common.crypto;

public class CryptoException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}
}
