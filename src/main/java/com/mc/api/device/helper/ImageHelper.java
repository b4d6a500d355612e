package com.mc.api.device.helper;

import java.awt.Rectangle;

/**
 * How an image is looked for on the screen: thresholds, the region that selects the part of
 * the reference image to look for ((0,0,0,0) = the whole image) and whether that part must
 * stand on the screen at the region's x, y, where it stood in the reference (else anywhere);
 * the area threshold and the secondary display flag are kept with it.
 */
public abstract class ImageHelper {
	private int m_areaThreshold;
	private int m_pixelThreshold;
	private int m_colorThreshold;
	private Rectangle m_region = new Rectangle(0, 0, 0, 0);
	private boolean m_fixed;
	private boolean m_secondaryDisplay;

	public int getAreaThreshold() {
		return m_areaThreshold;
	}

	public void setAreaThreshold(int threshold) {
		m_areaThreshold = threshold;
	}

	/**
	 * @return the allowed percent of differing pixels
	 */
	public int getPixelThreshold() {
		return m_pixelThreshold;
	}

	public void setPixelThreshold(int threshold) {
		m_pixelThreshold = threshold;
	}

	/**
	 * @return the largest difference of an RGB channel for which two pixels still match
	 */
	public int getColorThreshold() {
		return m_colorThreshold;
	}

	public void setColorThreshold(int threshold) {
		m_colorThreshold = threshold;
	}

	public Rectangle getRegion() {
		return m_region;
	}

	public void setRegion(Rectangle region) {
		m_region = region == null ? new Rectangle(0, 0, 0, 0) : new Rectangle(region);
	}

	public void setRegion(int x, int y, int width, int height) {
		m_region = new Rectangle(x, y, width, height);
	}

	public boolean isFixed() {
		return m_fixed;
	}

	public void setFixed(boolean fixed) {
		m_fixed = fixed;
	}

	public void setSecondaryDisplay(boolean secondaryDisplay) {
		m_secondaryDisplay = secondaryDisplay;
	}
}
