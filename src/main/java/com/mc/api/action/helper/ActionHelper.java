package com.mc.api.action.helper;

import com.mc.api.device.Device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an action works with: its primary device and its parameters.
 */
public class ActionHelper {
	private Device m_primaryDevice;
	private final Map<String, String> m_parameters = new LinkedHashMap<>();

	public void setPrimaryDevice(Device device) {
		m_primaryDevice = device;
	}

	public Device getPrimaryDevice() {
		return m_primaryDevice;
	}

	public void setParameter(String name, String value) {
		m_parameters.put(name, value);
	}

	/** The live parameter map. */
	public Map<String, String> getParameters() {
		return m_parameters;
	}
}
