/*
 * Carries a login attempt: a user name and password, plus values that shape the session. These are
 * a test-script login with its script id, overriding an existing session, a pooled login, the
 * client host name, a test session name and skipping the device load. Each is a plain field set
 * through its setter, so unset flags read false, the id 0 and strings null.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class LoginRequest extends NetMessage {
	private static final long serialVersionUID = 1L;
	private String m_username;
	private String m_password;
	private boolean m_testScriptLogin;
	/**
	 * Stays 0 when unset; AbstractTestManager.loadScriptData treats 0 as no script.
	 */
	private int m_scriptID;
	private boolean m_overrideExistingSession;
	private boolean m_pooledLogin;
	private String m_hostname;
	private String m_testSessionName;
	private boolean m_dontLoadDevices;

	public String getUsername() {
		return m_username;
	}

	public void setUsername(String username) {
		m_username = username;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	public boolean getTestScriptLogin() {
		return m_testScriptLogin;
	}

	public void setTestScriptLogin(boolean testScriptLogin) {
		m_testScriptLogin = testScriptLogin;
	}

	public int getScriptID() {
		return m_scriptID;
	}

	public void setScriptID(int scriptID) {
		m_scriptID = scriptID;
	}

	public boolean getOverrideExistingSession() {
		return m_overrideExistingSession;
	}

	public void setOverrideExistingSession(boolean overrideExistingSession) {
		m_overrideExistingSession = overrideExistingSession;
	}

	public boolean getPooledLogin() {
		return m_pooledLogin;
	}

	public void setPooledLogin(boolean pooledLogin) {
		m_pooledLogin = pooledLogin;
	}

	public String getHostname() {
		return m_hostname;
	}

	public void setHostname(String hostname) {
		m_hostname = hostname;
	}

	public String getTestSessionName() {
		return m_testSessionName;
	}

	public void setTestSessionName(String testSessionName) {
		m_testSessionName = testSessionName;
	}

	public boolean getDontLoadDevices() {
		return m_dontLoadDevices;
	}

	public void setDontLoadDevices(boolean dontLoadDevices) {
		m_dontLoadDevices = dontLoadDevices;
	}
}
