/*
 * Builds a login request from the caller's options and hands it to the data access to log in and
 * load the initial data. Any failure is turned into false.
 */
package com.mc.common.services.utils;

import com.mc.common.Log;
import com.mc.common.crypto.Crypto;
import com.mc.netobjects.LoginRequest;
import com.mc.obmodel.DataAccess;

import java.net.InetAddress;

public class CommonServiceUtils {
	/** Logs the user in with the plain password and loads the initial data; false when that fails. */
	public static boolean loadInitialData(DataAccess dataAccess, String username, String password, boolean loadDevices, boolean testScriptLogin, boolean overrideSession) {
		try {
			LoginRequest request = new LoginRequest();
			request.setUsername(username);
			// The password is encrypted before it goes into the request.
			request.setPassword(Crypto.encryptString(password));
			request.setTestScriptLogin(testScriptLogin);
			request.setScriptID(-1);
			request.setOverrideExistingSession(overrideSession);
			// The request flag is negated, so loadDevices=true sends dontLoadDevices=false.
			request.setDontLoadDevices(!loadDevices);
			request.setHostname(InetAddress.getLocalHost().getHostName());
			return dataAccess.loadInitialData(request, true);
		} catch (Exception e) {
			// Any exception, whether from encryption, the host name lookup or the load, is logged
			// and reported as false.
			Log.error(e);
			return false;
		}
	}
}
