package com.mc.api.device.helper;

/**
 * An image helper whose reference image is a stored image header.
 */
public class ImageReferenceHelper extends ImageHelper {
	private final int m_imageHeaderID;

	/** The version, format and size are those of the stored image, which the device reads itself. */
	public ImageReferenceHelper(int imageHeaderID, int version, String format, int width, int height) {
		m_imageHeaderID = imageHeaderID;
	}

	public int getImageHeaderID() {
		return m_imageHeaderID;
	}
}
