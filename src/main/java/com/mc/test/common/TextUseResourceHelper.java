/*
 * Holds a text helper's settings as read from a text resource: flags that choose the helper kind
 * and whether the canvas region applies, and the canvas bounds as plain integers. The flags are
 * only read here and cleared by resetToDefault.
 */
package com.mc.test.common;

import java.awt.Rectangle;

/**
 * A text helper taken from a text resource: which kind of helper to use, and whether
 * its canvas region applies.
 */
public class TextUseResourceHelper extends TextHelper {
	private boolean m_useBackground;
	private boolean m_useBlackWhite;
	private boolean m_useContrast;
	private boolean m_useForeground;
	private boolean m_useCanvasRegion;

	@Override
	public String getKind() {
		// Flags are checked in a fixed priority, so background plus contrast gives "background";
		// m_useForeground is never consulted, because foreground is the fallback.
		if (m_useBackground) {
			return "background";
		} else if (m_useBlackWhite) {
			return "blackwhite";
		} else if (m_useContrast) {
			return "contrast";
		}
		return "foreground";
	}

	public boolean isUseBackground() {
		return m_useBackground;
	}

	public boolean isUseBlackWhite() {
		return m_useBlackWhite;
	}

	public boolean isUseContrast() {
		return m_useContrast;
	}

	public boolean isUseForeground() {
		return m_useForeground;
	}

	public boolean isUseCanvasRegion() {
		return m_useCanvasRegion;
	}

	public int getCanvasX() {
		return canvas().x;
	}

	public int getCanvasY() {
		return canvas().y;
	}

	public int getCanvasWidth() {
		return canvas().width;
	}

	public int getCanvasHeight() {
		return canvas().height;
	}

	@Override
	public void resetToDefault() {
		super.resetToDefault();
		m_useBackground = false;
		m_useBlackWhite = false;
		m_useContrast = false;
		m_useForeground = false;
		m_useCanvasRegion = false;
	}

	/**
	 * A null region yields an empty Rectangle, so the four canvas getters return 0.
	 */
	private Rectangle canvas() {
		Rectangle region = getCanvasRegion();
		return region == null ? new Rectangle() : region;
	}
}
