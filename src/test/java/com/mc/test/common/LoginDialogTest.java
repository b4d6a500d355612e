package com.mc.test.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mc.common.InitialDataLoadException;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIn;

public class LoginDialogTest {
	@BeforeClass
	public static void logIn() throws Exception {
		StandIn.login();
	}

	/** StandIn.login() starts with a blank access.encPassword and answers the dialog it gets. */
	@Test
	public void aBlankPasswordIsAskedForInTheLoginDialog() {
		assertEquals("Log in to DA HP QTP Add-in", StandIn.s_dialogTitle);
		assertEquals(StandIn.USER, StandIn.s_dialogUser);
		assertTrue(DeviceAPI.getIsConnectedWithAccessServer());
	}

	/** With a stored password no dialog opens, so a login that fails is an error, not a retry. */
	@Test(expected = InitialDataLoadException.class)
	public void aFailedLoginWithAStoredPasswordIsAnError() throws Exception {
		System.setProperty("access.encPassword", "stored");
		System.setProperty("access.port", "1");
		try {
			DeviceAPI.initialize();
		} finally {
			System.setProperty("access.encPassword", "");
			System.setProperty("access.port", Integer.toString(StandIn.start().getPort()));
		}
	}
}
