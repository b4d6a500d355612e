/*
 * A net message reporting a download: a success flag, the application data and a failure message,
 * each a plain settable field.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class BrewDownloadFileResponse extends NetMessage {
	private static final long serialVersionUID = 1L;
	private boolean m_success;
	private ApplicationData m_applicationData;
	private String m_failureMessage;

	/**
	 * Casts a received message to this type, or returns null for null or any other message type,
	 * so callers test for null instead of catching ClassCastException.
	 */
	public static BrewDownloadFileResponse factory(NetMessage message) {
		return message instanceof BrewDownloadFileResponse ? (BrewDownloadFileResponse)message : null;
	}

	public boolean getSuccess() {
		return m_success;
	}

	public void setSuccess(boolean success) {
		m_success = success;
	}

	public ApplicationData getApplicationData() {
		return m_applicationData;
	}

	public void setApplicationData(ApplicationData applicationData) {
		m_applicationData = applicationData;
	}

	public String getFailureMessage() {
		return m_failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		m_failureMessage = failureMessage;
	}
}
