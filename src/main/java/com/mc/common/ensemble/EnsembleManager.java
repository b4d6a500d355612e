/*
 * Hands out one DeviceIF per device id, built on the data access's data network and kept in a
 * concurrent map for reuse.
 */
package com.mc.common.ensemble;

import com.mc.obmodel.DataAccess;
import com.mc.obmodel.Device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Gives one DeviceIF per device, over the data network of the access server. */
public class EnsembleManager {
	private final DataAccess m_dataAccess;
	private final Map<Integer, DeviceIF> m_deviceIFs = new ConcurrentHashMap<>();

	public EnsembleManager(DataAccess dataAccess, boolean unused1, Object unused2) {
		m_dataAccess = dataAccess;
	}

	public DeviceIF getDeviceInterface(Device device) {
		if (device == null || m_dataAccess.getDataNetwork() == null) {
			return null;
		}
		// The first call for an id fixes the DeviceIF, so a later call with another Device object
		// of that id gets the cached one.
		return m_deviceIFs.computeIfAbsent(device.getID(), id -> new DeviceIF(device, m_dataAccess.getDataNetwork()));
	}
}
