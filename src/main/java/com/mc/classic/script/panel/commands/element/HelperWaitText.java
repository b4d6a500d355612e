package com.mc.classic.script.panel.commands.element;

import com.mc.obmodel.ResourceInstance;

import java.util.HashMap;

/**
 * How to wait for a text resource: the text, the colour code (threshold and kind, see DeviceAPI)
 * and the foreground and background colours as RGB ints.
 */
public class HelperWaitText {
	private final int m_selectedColor;
	private final int m_textForeground;
	private final int m_textBackground;
	private final String m_textToWait;

	/** Reads the values from the instance's fields of the same names; numbers may be decimal or hex (0x.., #..). */
	public HelperWaitText(ResourceInstance resourceInstance) {
		HashMap<String,String> row = resourceInstance == null ? new HashMap<>() : resourceInstance.getRow();
		m_selectedColor = number(row.get("selectedColor"));
		m_textForeground = number(row.get("textForeground"));
		m_textBackground = number(row.get("textBackground"));
		m_textToWait = row.get("textToWait");
	}

	public int getSelectedColor() {
		return m_selectedColor;
	}

	public int getTextForeground() {
		return m_textForeground;
	}

	public int getTextBackground() {
		return m_textBackground;
	}

	public String getTextToWait() {
		return m_textToWait;
	}

	/** A resource row's number, decimal or hex (0x.., #..); 0 when it is missing or not a number. */
	public static int number(String value) {
		if (value == null) {
			return 0;
		}
		String text = value.trim();
		boolean negative = text.startsWith("-");
		if (negative) {
			text = text.substring(1);
		}
		try {
			long number;
			if (text.startsWith("0x") || text.startsWith("0X")) {
				number = Long.parseLong(text.substring(2), 16);
			} else if (text.startsWith("#")) {
				number = Long.parseLong(text.substring(1), 16);
			} else {
				number = Long.parseLong(text);
			}
			return (int)(negative ? -number : number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
