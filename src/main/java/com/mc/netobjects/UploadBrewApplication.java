/*
 * Message carrying an application to upload: its name, its ApplicationData and the comm port to
 * use. All three are plain fields, null or 0 until set, and the class has no factory to narrow a
 * received message.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class UploadBrewApplication extends NetMessage {
	private static final long serialVersionUID = 1L;
	private int m_commPort;
	private String m_applicationName;
	private ApplicationData m_applicationData;

	public int getCommPort() {
		return m_commPort;
	}

	public void setCommPort(int commPort) {
		m_commPort = commPort;
	}

	public String getApplicationName() {
		return m_applicationName;
	}

	public void setApplicationName(String applicationName) {
		m_applicationName = applicationName;
	}

	public ApplicationData getApplicationData() {
		return m_applicationData;
	}

	public void setApplicationData(ApplicationData applicationData) {
		m_applicationData = applicationData;
	}
}
