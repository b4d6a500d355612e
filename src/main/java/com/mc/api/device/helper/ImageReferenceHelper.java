package com.mc.api.device.helper;

/**
 * An image helper whose reference image is a stored image header.
 */
public class ImageReferenceHelper extends ImageHelper {
	private final int m_imageHeaderID;
	private final int m_version;
	private final String m_format;
	private final int m_width;
	private final int m_height;

	public ImageReferenceHelper(int imageHeaderID, int version, String format, int width, int height) {
		m_imageHeaderID = imageHeaderID;
		m_version = version;
		m_format = format;
		m_width = width;
		m_height = height;
	}

	public int getImageHeaderID() {
		return m_imageHeaderID;
	}

	public int getVersion() {
		return m_version;
	}

	public String getFormat() {
		return m_format;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}
}
