/*
 * A net message naming an operation, a comm port and optional text data; each field is set through
 * its own setter and starts at 0 or null.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class BrewOperationRequest extends NetMessage {
	private static final long serialVersionUID = 1L;
	private int m_commPort;
	private String m_operationName;
	private String m_optionalData;

	public int getCommPort() {
		return m_commPort;
	}

	public void setCommPort(int commPort) {
		m_commPort = commPort;
	}

	public String getOperationName() {
		return m_operationName;
	}

	public void setOperationName(String operationName) {
		m_operationName = operationName;
	}

	public String getOptionalData() {
		return m_optionalData;
	}

	public void setOptionalData(String optionalData) {
		m_optionalData = optionalData;
	}
}
