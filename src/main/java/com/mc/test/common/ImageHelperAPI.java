package com.mc.test.common;

import java.util.concurrent.ConcurrentHashMap;

public class ImageHelperAPI {
	private static ConcurrentHashMap<Integer, ImageHelper> s_imageHelpers = new ConcurrentHashMap<>();

	/**
	 * @return the image helper of the device, created on demand
	 */
	public static ImageHelper getImageHelper(int mcdID) {
		return s_imageHelpers.computeIfAbsent(mcdID, k -> new ImageHelper());
	}

	public static void removeImageHelper(int mcdID) {
		s_imageHelpers.remove(mcdID);
	}
}
