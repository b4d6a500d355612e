package com.mc.test.common;

/**
 * The image helper of a test script: the device image helper plus an image resource path
 * ("library/category/name") that, when set, is waited for instead.
 */
public class ImageHelper extends com.mc.api.device.helper.ImageHelper {
	private String m_resourcePath;

	public String getResourcePath() {
		return m_resourcePath;
	}
}
