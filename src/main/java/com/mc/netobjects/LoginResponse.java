/*
 * Answers a LoginRequest with a success flag, a failure message and a list of rows, each a map
 * from field name to string value.
 */
package com.mc.netobjects;

import java.util.ArrayList;
import java.util.HashMap;

import com.mc.net.NetMessage;

/** The answer to a LoginRequest: success or why not, and the rows the client starts with. */
public class LoginResponse extends NetMessage {
	private static final long serialVersionUID = 1L;
	private boolean m_success;
	private String m_failureMessage;
	/**
	 * Null until setRows runs; getRows hands back this same list, so a caller's edits show here.
	 */
	private ArrayList<HashMap<String,String>> m_rows;

	public static LoginResponse factory(NetMessage message) {
		return message instanceof LoginResponse ? (LoginResponse)message : null;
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

	public ArrayList<HashMap<String,String>> getRows() {
		return m_rows;
	}

	public void setRows(ArrayList<HashMap<String,String>> rows) {
		m_rows = rows;
	}
}
