package com.mc.test.common;

import java.util.concurrent.ConcurrentHashMap;

public class ScriptHelperAPI {
	private static ConcurrentHashMap<Integer, ScriptHelper> s_scriptHelpers = new ConcurrentHashMap<>();

	/**
	 * @return the script helper registered for the device, or null when there is none
	 */
	public static ScriptHelper getScriptHelper(int mcdID) {
		return s_scriptHelpers.get(mcdID);
	}

	/** Registers the helper for the device; null removes it. */
	public static void setScriptHelper(int mcdID, ScriptHelper scriptHelper) {
		if (scriptHelper == null) {
			s_scriptHelpers.remove(mcdID);
		} else {
			s_scriptHelpers.put(mcdID, scriptHelper);
		}
	}

	public static void removeScriptHelper(int mcdID) {
		s_scriptHelpers.remove(mcdID);
	}
}
