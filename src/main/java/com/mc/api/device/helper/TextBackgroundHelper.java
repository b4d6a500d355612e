/*
 * Fixes the text kind to "background" and passes colour and threshold to TextHelper.
 */
package com.mc.api.device.helper;

import java.awt.Color;

public class TextBackgroundHelper extends TextHelper {
	public TextBackgroundHelper(Color color, int threshold) {
		super(color, threshold);
	}

	@Override
	public String getKind() {
		return "background";
	}
}
