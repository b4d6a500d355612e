package com.mc.test.common;

import com.mc.test.script.ITestCallback;

/**
 * Which stored script DeviceAPI.callScript runs: a script path, else a scriptset id (-1 = unset),
 * with the callback told about the run and whether the run locks the devices.
 */
public class ScriptHelper {
	private String m_scriptPath;
	private int m_scriptsetID = -1;
	private ITestCallback m_callback;
	private boolean m_lockDevices;

	public String getScriptPath() {
		return m_scriptPath;
	}

	public void setScriptPath(String scriptPath) {
		m_scriptPath = scriptPath;
	}

	public int getScriptsetID() {
		return m_scriptsetID;
	}

	public void setScriptsetID(int scriptsetID) {
		m_scriptsetID = scriptsetID;
	}

	public ITestCallback getCallback() {
		return m_callback;
	}

	public void setCallback(ITestCallback callback) {
		m_callback = callback;
	}

	public boolean isLockDevices() {
		return m_lockDevices;
	}

	public void setLockDevices(boolean lockDevices) {
		m_lockDevices = lockDevices;
	}
}
