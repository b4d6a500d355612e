/*
 * Answers an UploadScheduleResult with a schedule result id and a result id, both 0 until set.
 * factory gives null for other message types, and AbstractTestConsole reaches this response
 * through its ScriptResultRecorder.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class UploadScheduleResultResponse extends NetMessage {
	private static final long serialVersionUID = 1L;
	private int m_scheduleResultID;
	private int m_resultID;

	public static UploadScheduleResultResponse factory(NetMessage message) {
		return message instanceof UploadScheduleResultResponse ? (UploadScheduleResultResponse)message : null;
	}

	public int getScheduleResultID() {
		return m_scheduleResultID;
	}

	public void setScheduleResultID(int scheduleResultID) {
		m_scheduleResultID = scheduleResultID;
	}

	public int getResultID() {
		return m_resultID;
	}

	public void setResultID(int resultID) {
		m_resultID = resultID;
	}
}
