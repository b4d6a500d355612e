/*
 * A net message carrying one byte array; the getter returns the stored array itself, not a copy.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

/** A BREW application's files, zipped. */
public class ApplicationData extends NetMessage {
	private static final long serialVersionUID = 1L;
	private byte[] m_dataBuffer;

	public byte[] getDataBuffer() {
		return m_dataBuffer;
	}

	public void setDataBuffer(byte[] dataBuffer) {
		m_dataBuffer = dataBuffer;
	}
}
