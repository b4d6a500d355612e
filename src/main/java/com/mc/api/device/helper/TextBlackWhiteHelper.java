/*
 * Fixes the text kind to "blackwhite" and passes colour and threshold to TextHelper.
 */
package com.mc.api.device.helper;

import java.awt.Color;

public class TextBlackWhiteHelper extends TextHelper {
	public TextBlackWhiteHelper(Color color, int threshold) {
		super(color, threshold);
	}

	@Override
	public String getKind() {
		return "blackwhite";
	}
}
