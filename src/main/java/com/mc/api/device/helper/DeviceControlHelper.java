package com.mc.api.device.helper;

import com.mc.api.device.Device;

/**
 * Called while a state is waited for, to let the caller act on the device.
 */
public interface DeviceControlHelper {
	/**
	 * Receives the device whose state is being awaited.
	 */
	boolean waitForDevice(Device device);
}
