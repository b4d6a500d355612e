/*
 * Holds a status snapshot that is filled once through the constructor and then only read through
 * getters. No field is derived from another.
 */
package com.mc.api.device;

/**
 * The status of a device, and the answer of a lock (error code null = locked).
 */
public class DeviceStatus {
	public enum DeviceErrorCode { LICENSE_CHECK_FAILURE, DEVICE_IN_USE, DEVICE_OFFLINE, DEVICE_NOT_LOCKED }

	private final boolean m_online;
	private final boolean m_beingCleaned;
	private final boolean m_available;
	private final String m_deviceOwner;
	private final int m_deviceOwnerID;
	private final int m_waitQueueSize;
	private final String m_statusMessage;
	private final DeviceErrorCode m_errorCode;

	/**
	 * Arguments are stored as given, with no checks. A status may therefore be online but
	 * unavailable, or carry a null owner, or carry any int for the owner id and queue size.
	 */
	public DeviceStatus(boolean online, boolean beingCleaned, boolean available, String deviceOwner,
			int deviceOwnerID, int waitQueueSize, String statusMessage, DeviceErrorCode errorCode) {
		m_online = online;
		m_beingCleaned = beingCleaned;
		m_available = available;
		m_deviceOwner = deviceOwner;
		m_deviceOwnerID = deviceOwnerID;
		m_waitQueueSize = waitQueueSize;
		m_statusMessage = statusMessage;
		m_errorCode = errorCode;
	}

	public boolean isOnline() {
		return m_online;
	}

	public boolean isBeingCleaned() {
		return m_beingCleaned;
	}

	public boolean isAvailable() {
		return m_available;
	}

	public String getDeviceOwner() {
		return m_deviceOwner;
	}

	public int getDeviceOwnerID() {
		return m_deviceOwnerID;
	}

	public int getWaitQueueSize() {
		return m_waitQueueSize;
	}

	public String getStatusMessage() {
		return m_statusMessage;
	}

	public DeviceErrorCode getErrorCode() {
		return m_errorCode;
	}
}
