package com.mc.api.device.helper;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * How text is looked for on the screen: its kind, a colour with a threshold (every RGB
 * channel within it); the language of the text and a canvas region are kept with it.
 */
public abstract class TextHelper {
	protected Color m_color;
	protected int m_threshold;
	protected String m_textToWatchLanguage;
	protected Rectangle m_canvasRegion;

	protected TextHelper(Color color, int threshold) {
		m_color = color;
		m_threshold = threshold;
	}

	/**
	 * @return "foreground", "background", "contrast" or "blackwhite"
	 */
	public abstract String getKind();

	public Color getColor() {
		return m_color;
	}

	public int getThreshold() {
		return m_threshold;
	}

	public String getTextToWatchLanguage() {
		return m_textToWatchLanguage;
	}

	public void setTextToWatchLanguage(String language) {
		m_textToWatchLanguage = language;
	}

	/**
	 * @return the canvas region, or null when the whole screen is used
	 */
	public Rectangle getCanvasRegion() {
		return m_canvasRegion;
	}

	public void setCanvasRegion(int x, int y, int width, int height) {
		m_canvasRegion = new Rectangle(x, y, width, height);
	}

	@Override
	public String toString() {
		String color = m_color == null ? "null" : m_color.getRed() + "," + m_color.getGreen() + "," + m_color.getBlue();
		return getClass().getSimpleName() + "[kind=" + getKind() + ", color=" + color + ", threshold=" + m_threshold + "]";
	}
}
