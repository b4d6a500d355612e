package com.mc.api.device.helper;

/**
 * A stored audio upload to play on a device.
 */
public class AudioReferenceHelper {
	private final int m_audioHeaderID;
	private final String m_format;

	public AudioReferenceHelper(int audioHeaderID, String format) {
		m_audioHeaderID = audioHeaderID;
		m_format = format;
	}

	public int getAudioHeaderID() {
		return m_audioHeaderID;
	}

	public String getFormat() {
		return m_format;
	}
}
