package com.mc.net;

import com.mc.common.ensemble.DeviceIF;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every message between the client and the access server: its id, the id it replies to,
 * and the MCD of the device it is for (0 = none).
 */
public class NetMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final AtomicInteger s_nextID = new AtomicInteger();
	public static final int DEFAULT_TIMEOUT = 60;

	private final int m_messageID = s_nextID.incrementAndGet();
	private int m_replyToID;
	private int m_mcd;

	public int getMessageID() {
		return m_messageID;
	}

	public int getReplyToID() {
		return m_replyToID;
	}

	public void setReplyToID(int replyToID) {
		m_replyToID = replyToID;
	}

	public int getMcd() {
		return m_mcd;
	}

	public void setMcd(int mcd) {
		m_mcd = mcd;
	}

	public void send(NetSession session) {
		session.send(this);
	}

	public NetMessage sendSync(NetSession session, int timeoutSeconds) {
		return session.sendSync(this, timeoutSeconds);
	}

	public NetMessage sendSync(DeviceIF deviceIF, int timeoutSeconds) {
		m_mcd = deviceIF.getDevice().getJumperPosition();
		return sendSync(deviceIF.getSession(), timeoutSeconds);
	}

	public NetMessage sendSync(DeviceIF deviceIF) {
		return sendSync(deviceIF, DEFAULT_TIMEOUT);
	}
}
