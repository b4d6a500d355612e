/*
 * Message naming a file to download and the comm port it concerns; the fields stay null and 0
 * until set.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class DownloadBrewFile extends NetMessage {
	private static final long serialVersionUID = 1L;
	private String m_fileName;
	private int m_commPort;

	public String getFileName() {
		return m_fileName;
	}

	public void setFileName(String fileName) {
		m_fileName = fileName;
	}

	public int getCommPort() {
		return m_commPort;
	}

	public void setCommPort(int commPort) {
		m_commPort = commPort;
	}
}
