/*
 * Message naming a user and a scriptset id to open; both stay null and 0 until their setters run.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class OpenScriptRequest extends NetMessage {
	private static final long serialVersionUID = 1L;
	private String m_username;
	private int m_scriptsetID;

	public String getUsername() {
		return m_username;
	}

	public void setUsername(String username) {
		m_username = username;
	}

	public int getScriptsetID() {
		return m_scriptsetID;
	}

	public void setScriptsetID(int scriptsetID) {
		m_scriptsetID = scriptsetID;
	}
}
