package com.mc.common.device_bridge;

import com.mc.obmodel.Device;

import java.awt.Dimension;

public class DeviceImageUtils {
	/** The size of the device's screen image, from its device type. */
	public static Dimension getLcdImageSize(Device device) {
		return new Dimension(device.getDeviceType().getScreenWidth(), device.getDeviceType().getScreenHeight());
	}
}
