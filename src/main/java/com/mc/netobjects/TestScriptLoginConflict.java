package com.mc.netobjects;

import com.mc.net.NetMessage;

/** Sent to a user's older test-script sessions when a new one overrides them. */
public class TestScriptLoginConflict extends NetMessage {
	private static final long serialVersionUID = 1L;
	private String m_hostname;

	public static TestScriptLoginConflict factory(NetMessage message) {
		return message instanceof TestScriptLoginConflict ? (TestScriptLoginConflict)message : null;
	}

	public String getHostname() {
		return m_hostname;
	}

	public void setHostname(String hostname) {
		m_hostname = hostname;
	}
}
