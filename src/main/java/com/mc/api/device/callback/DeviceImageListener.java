package com.mc.api.device.callback;

import java.awt.image.RenderedImage;

import com.mc.api.device.Device;

/**
 * Receives the screen frames of a device while image streaming is on.
 */
public interface DeviceImageListener {
	void eventImageData(Device device, RenderedImage image, int frameIndex, boolean secondaryDisplay);
}
