package com.mc.test.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
