/*
 * Fixes the text kind to "foreground" and passes colour and threshold to TextHelper.
 */
package com.mc.api.device.helper;

import java.awt.Color;

public class TextForegroundHelper extends TextHelper {
	public TextForegroundHelper(Color color, int threshold) {
		super(color, threshold);
	}

	@Override
	public String getKind() {
		return "foreground";
	}
}
