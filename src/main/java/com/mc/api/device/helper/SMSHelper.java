package com.mc.api.device.helper;

/**
 * An SMS to send to a device: a text, or the id of an application.
 */
public class SMSHelper {
	private int m_applicationID;
	private String m_messageText;

	public int getApplicationID() {
		return m_applicationID;
	}

	public void setApplicationID(int applicationID) {
		m_applicationID = applicationID;
	}

	public String getMessageText() {
		return m_messageText;
	}

	public void setMessageText(String messageText) {
		m_messageText = messageText;
	}
}
