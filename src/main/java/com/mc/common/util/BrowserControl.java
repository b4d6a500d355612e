package com.mc.common.util;

import com.mc.common.Config;
import com.mc.obmodel.DataAccess;

/** Addresses of the access server's web pages. */
public class BrowserControl {

	/** @return the page of a stored script run: http://<access.ip>/results/schedule/<scheduleResultID>/result/<resultID> */
	public static String buildScriptResultURL(DataAccess dataAccess, int scheduleResultID, int resultID) {
		// The host comes only from the access.ip setting; the dataAccess argument is not read.
		return "http://" + Config.get("access.ip", "") + "/results/schedule/" + scheduleResultID + "/result/" + resultID;
	}
}
