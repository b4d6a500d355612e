/*
 * Fixes the text kind to "contrast" and passes colour and threshold to TextHelper.
 */
package com.mc.api.device.helper;

import java.awt.Color;

public class TextAdjustContrastHelper extends TextHelper {
	public TextAdjustContrastHelper(Color color, int threshold) {
		super(color, threshold);
	}

	@Override
	public String getKind() {
		return "contrast";
	}
}
