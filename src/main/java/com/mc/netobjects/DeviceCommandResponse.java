/*
 * Carries the outcome of a DeviceCommand back to its sender as plain fields: a success flag, a
 * failure message and a result of any type. Received messages are narrowed to this type through
 * factory.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

/** The answer to a DeviceCommand: success or why not, and the command's result. */
public class DeviceCommandResponse extends NetMessage {
	private static final long serialVersionUID = 1L;
	private boolean m_success;
	private String m_failureMessage;
	private Object m_result;

	/**
	 * Gives null instead of throwing for any other message type, so a caller can try several
	 * factories on one incoming message.
	 */
	public static DeviceCommandResponse factory(NetMessage message) {
		return message instanceof DeviceCommandResponse ? (DeviceCommandResponse)message : null;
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

	public Object getResult() {
		return m_result;
	}

	public void setResult(Object result) {
		m_result = result;
	}
}
