package com.mc.test.common;

import java.util.concurrent.ConcurrentHashMap;

public class TextHelperAPI {
	private static ConcurrentHashMap<Integer, TextHelper> s_textHelpers = new ConcurrentHashMap<>();

	/**
	 * @return the text helper registered for the device, or null when there is none
	 */
	public static TextHelper getTextHelper(int mcdID) {
		return s_textHelpers.get(mcdID);
	}

	public static void setTextHelper(int mcdID, TextHelper helper) {
		if (helper == null) {
			s_textHelpers.remove(mcdID);
		} else {
			s_textHelpers.put(mcdID, helper);
		}
	}

	public static void removeTextHelper(int mcdID) {
		s_textHelpers.remove(mcdID);
	}
}
