/*
 * Answers a ResetDeviceRequest with a success flag and a failure message. factory narrows a
 * NetMessage to this type and gives null for any other type.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class ResetDeviceResponse extends NetMessage {
	private static final long serialVersionUID = 1L;
	private boolean m_success;
	/**
	 * Null until set, even when success is false.
	 */
	private String m_failureMessage;

	public static ResetDeviceResponse factory(NetMessage message) {
		return message instanceof ResetDeviceResponse ? (ResetDeviceResponse)message : null;
	}

	public boolean getSuccess() {
		return m_success;
	}

	public void setSuccess(boolean success) {
		m_success = success;
	}

	public String getFailureMessage() {
		return m_failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		m_failureMessage = failureMessage;
	}
}
