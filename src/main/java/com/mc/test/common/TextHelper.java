package com.mc.test.common;

import java.awt.Color;

/**
 * The text helper of a test script: foreground black with threshold 0 by default, plus a
 * text resource path ("library/category/name") that, when set, is used instead.
 */
public class TextHelper extends com.mc.api.device.helper.TextHelper {
	private String m_resourcePath;

	public TextHelper() {
		super(Color.BLACK, 0);
	}

	@Override
	public String getKind() {
		return "foreground";
	}

	public String getResourcePath() {
		return m_resourcePath;
	}

	public void resetToDefault() {
		m_color = Color.BLACK;
		m_threshold = 0;
		m_textToWatchLanguage = null;
		m_canvasRegion = null;
		m_resourcePath = null;
	}
}
