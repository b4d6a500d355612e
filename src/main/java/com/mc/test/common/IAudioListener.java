package com.mc.test.common;

/**
 * Receives the audio data of a device.
 */
public interface IAudioListener {
	/**
	 * Called with each chunk of device audio in playback order; adding a null listener throws
	 * InvalidAudioListenerException.
	 */
	void audioDataReceived(byte[] audioData);
}
