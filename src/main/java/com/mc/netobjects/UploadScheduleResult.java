/*
 * Reports one finished script run: the script's id and name, whether it passed and a result
 * message. The fields are plain values set through setters. The answer, an
 * UploadScheduleResultResponse, carries two result ids.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

/** A finished script run; answered by UploadScheduleResultResponse. */
public class UploadScheduleResult extends NetMessage {
	private static final long serialVersionUID = 1L;
	private int m_scriptID;
	private String m_scriptName;
	private boolean m_success;
	/**
	 * Null until set, whatever the success flag holds.
	 */
	private String m_resultMessage;

	public int getScriptID() {
		return m_scriptID;
	}

	public void setScriptID(int scriptID) {
		m_scriptID = scriptID;
	}

	public String getScriptName() {
		return m_scriptName;
	}

	public void setScriptName(String scriptName) {
		m_scriptName = scriptName;
	}

	public boolean getSuccess() {
		return m_success;
	}

	public void setSuccess(boolean success) {
		m_success = success;
	}

	public String getResultMessage() {
		return m_resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		m_resultMessage = resultMessage;
	}
}
