package com.mc.api.device.helper;

import java.awt.image.BufferedImage;

/**
 * An image helper whose reference image is given as pixels.
 */
public class ImageDataHelper extends ImageHelper {
	private final BufferedImage m_image;

	public ImageDataHelper(BufferedImage image) {
		m_image = image;
	}

	public BufferedImage getImage() {
		return m_image;
	}
}
