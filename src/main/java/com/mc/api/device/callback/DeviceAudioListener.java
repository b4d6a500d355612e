package com.mc.api.device.callback;

import com.mc.api.device.Device;

/**
 * Receives the audio of a device while audio streaming is on.
 */
public interface DeviceAudioListener {
	void eventAudioData(Device device, byte[] audioData);
}
