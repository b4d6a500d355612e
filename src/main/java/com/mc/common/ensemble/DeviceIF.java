package com.mc.common.ensemble;

import com.mc.net.NetSession;
import com.mc.obmodel.Device;

/** The way to a device: the device's data and the session that reaches its ensemble. */
public class DeviceIF {
	private final Device m_device;
	private final NetSession m_session;

	public DeviceIF(Device device, NetSession session) {
		m_device = device;
		m_session = session;
	}

	public Device getDevice() {
		return m_device;
	}

	public NetSession getSession() {
		return m_session;
	}
}
