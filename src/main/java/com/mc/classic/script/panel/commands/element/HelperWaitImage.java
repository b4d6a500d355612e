/*
 * Reads how to wait for an image out of a resource instance's row once, at construction, into
 * final fields that the getters return unchanged. Numbers go through HelperWaitText.number, so a
 * missing or unparseable field becomes 0. Flags go through the local flag rule.
 */
package com.mc.classic.script.panel.commands.element;

import com.mc.obmodel.ResourceInstance;

import java.util.HashMap;

/** How to wait for an image resource: the reference image's size, whether it is fixed, the region and the display. */
public class HelperWaitImage {
	private final int m_imageWidth;
	private final int m_imageHeight;
	private final boolean m_fixedImage;
	private final int m_selectX;
	private final int m_selectY;
	private final int m_selectW;
	private final int m_selectH;
	private final boolean m_secondaryDisplay;

	/** Reads the values from the instance's fields of the same names. */
	public HelperWaitImage(ResourceInstance resourceInstance) {
		// A null instance reads as an empty row, so every field falls back to 0 or false instead
		// of throwing.
		HashMap<String,String> row = resourceInstance == null ? new HashMap<>() : resourceInstance.getRow();
		m_imageWidth = HelperWaitText.number(row.get("imageWidth"));
		m_imageHeight = HelperWaitText.number(row.get("imageHeight"));
		m_fixedImage = flag(row.get("fixedImage"));
		m_selectX = HelperWaitText.number(row.get("selectX"));
		m_selectY = HelperWaitText.number(row.get("selectY"));
		m_selectW = HelperWaitText.number(row.get("selectW"));
		m_selectH = HelperWaitText.number(row.get("selectH"));
		m_secondaryDisplay = flag(row.get("secondaryDisplay"));
	}

	public int getImageWidth() {
		return m_imageWidth;
	}

	public int getImageHeight() {
		return m_imageHeight;
	}

	public boolean getFixedImage() {
		return m_fixedImage;
	}

	public int getSelectX() {
		return m_selectX;
	}

	public int getSelectY() {
		return m_selectY;
	}

	public int getSelectW() {
		return m_selectW;
	}

	public int getSelectH() {
		return m_selectH;
	}

	public boolean getSecondaryDisplay() {
		return m_secondaryDisplay;
	}

	/**
	 * True for "true" in any letter case or for "1", after trimming; "yes", "0" or null give
	 * false.
	 */
	private static boolean flag(String value) {
		return value != null && (Boolean.parseBoolean(value.trim()) || value.trim().equals("1"));
	}
}
