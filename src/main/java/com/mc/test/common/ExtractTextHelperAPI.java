package com.mc.test.common;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-device registry held in static state for the whole JVM. Helpers are created on the first set
 * or get for a device and are never removed from the map.
 */
public class ExtractTextHelperAPI {
	/**
	 * extract text helper instances keyed by device ID, one per device
	 */
	private static ConcurrentHashMap<Integer, ExtractTextHelper> s_extractTextHelper = new ConcurrentHashMap<>();

	public static void setStartWord(int mcd, String startWord, boolean isRegularExp) {
		createExtractTextHelper(mcd).setStartWord(startWord, isRegularExp);
	}
	
	public static void setStartWordParameter(int mcd, String startWordParameter) {
		createExtractTextHelper(mcd).setStartWordParameter(startWordParameter);
	}

	public static void setEndWord(int mcd, String endWord, boolean isRegularExp) {
		createExtractTextHelper(mcd).setEndWord(endWord, isRegularExp);
	}

	public static void setEndWordParameter(int mcd, String endWordParameter) {
		createExtractTextHelper(mcd).setEndWordParameter(endWordParameter);
	}

	public static void setIgnoreStartWord(int mcd, int skipStartWord) {
		createExtractTextHelper(mcd).setIgnoreStartWord(skipStartWord);
	}
	
	public static void setIgnoreEndWord(int mcd, int skipEndWord) {
		createExtractTextHelper(mcd).setIgnoreEndWord(skipEndWord);
		
	}

	public static void setIncludeCharacters(int mcd, int number) {
		createExtractTextHelper(mcd).setIncludeCharacters(number);
	}

	public static void setSaveVariable(int mcd, String saveVariable) {
		createExtractTextHelper(mcd).setSaveVariable(saveVariable);
	}
	
	/**
	 * creates (or reuses) internal instance tied to a particular device.
	 * @param mcdID device to use
	 * @return the ExtractTextHelper instance 
	 */
	private static ExtractTextHelper createExtractTextHelper(int mcdID) {
		ExtractTextHelper textHelper = s_extractTextHelper.get(mcdID);
		if (textHelper == null) {
			textHelper = new ExtractTextHelper();
			textHelper.resetToDefault();
			s_extractTextHelper.put(mcdID, textHelper);
			
		}
		return textHelper;
	}
	
	/**
	 * Resets only a helper that already exists, so it never creates one for an unknown device.
	 */
	public static void resetToDefault(int mcd) {
		if (s_extractTextHelper.get(mcd) != null) {
			createExtractTextHelper(mcd).resetToDefault();
		}
	}

	/**
	 * returns the extract text helper instance tied to a particular device.
	 * @param mcd device to use
	 * @return the ExtractTextHelper instance 
	 */
	public static ExtractTextHelper getExtractTextHelper(int mcd) {
		// Creates the helper on demand, so this never returns null.
		return createExtractTextHelper(mcd);
	}
}
