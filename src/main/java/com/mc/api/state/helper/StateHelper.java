package com.mc.api.state.helper;

import com.mc.api.device.Device;
import com.mc.api.device.helper.DeviceControlHelper;

/**
 * What a state is waited for with: the device and the time-out in milliseconds.
 */
public class StateHelper {
	private final Device m_device;
	private DeviceControlHelper m_deviceControlHelper;
	private long m_timeout;

	public StateHelper(Device device) {
		m_device = device;
	}

	public void setDeviceControlHelper(DeviceControlHelper helper) {
		m_deviceControlHelper = helper;
	}

	public void setTimeout(long millis) {
		m_timeout = millis;
	}

	public Device getDevice() {
		return m_device;
	}

	public long getTimeout() {
		return m_timeout;
	}
}
