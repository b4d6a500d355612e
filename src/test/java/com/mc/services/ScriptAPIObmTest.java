/*
 * Calls ScriptAPIObm.main with a command name, a user, a password and, for openScript, a scriptset
 * id, then checks the returned wrappers against the data StandIn serves. Listing must give every
 * scriptset with its backslash path and id. openScript must fail on a bad login or an unknown id,
 * and it opens a script only while another DataAccess holds an interactive session for the same
 * user.
 */
package com.mc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mc.common.services.Wrappers.ListScriptsReturn;
import com.mc.common.services.Wrappers.OpenScriptReturn;
import com.mc.common.services.Wrappers.ScriptWrapper;
import com.mc.common.services.utils.CommonServiceUtils;
import com.mc.obmodel.DataAccess;

import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIn;

public class ScriptAPIObmTest {
	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void listScriptsGivesEveryKindOfScriptsetWithItsPath() {
		ListScriptsReturn list = (ListScriptsReturn)ScriptAPIObm.main(new String[] {"listScripts", StandIn.USER, StandIn.PASSWORD});
		assertTrue(list.isSuccess());
		// Keying a TreeMap by path makes the comparison independent of the order in which the
		// wrappers come back.
		Map<String, Integer> paths = new TreeMap<>();
		for (ScriptWrapper wrapper : list.getScriptWrappers()) {
			paths.put(wrapper.getPath(), wrapper.getId());
		}
		Map<String, Integer> expected = new TreeMap<>();
		// The paths cover plain, nested, monitor, testsuite and record-playback scripts, plus one
		// script of a second project.
		expected.put("Calculator\\Scripts\\Add numbers", 30);
		expected.put("Calculator\\Scripts\\Smoke\\Open calculator", 31);
		expected.put("Calculator\\Scripts\\Smoke\\Keys\\Press digits", 32);
		expected.put("Calculator\\Monitor Scripts\\Calculator alive", 33);
		expected.put("Calculator\\Testsuite Scripts\\Nightly\\Weekend\\Full run", 34);
		expected.put("Calculator\\Record-Playback Scripts\\Recorded sum", 35);
		expected.put("Streaming\\Scripts\\Stream check", 1112);
		assertEquals(expected, paths);
	}

	@Test
	public void aWrongPasswordReturnsAnErrorNamingTheUser() {
		ListScriptsReturn list = (ListScriptsReturn)ScriptAPIObm.main(new String[] {"listScripts", StandIn.USER, "wrong"});
		assertFalse(list.isSuccess());
		assertEquals("Could not login with user [" + StandIn.USER + "]", list.getErrorMessage());
		// openScript refuses the same wrong password.
		assertFalse(((OpenScriptReturn)ScriptAPIObm.main(new String[] {"openScript", StandIn.USER, "wrong", "30"})).isSuccess());
	}

	@Test
	public void openScriptOpensOnlyInAnInteractiveSession() {
		OpenScriptReturn alone = open("30");
		// Without an interactive session the call still succeeds, but it reports that nothing was
		// opened.
		assertTrue(alone.isSuccess());
		assertFalse(alone.isScriptOpened());
		assertEquals("User [" + StandIn.USER + "] not logged in with interactive session", alone.getErrorMessage());

		// This second login, on the port from the access.port system property, provides the
		// interactive session that the next calls need.
		DataAccess interactive = new DataAccess("127.0.0.1", Integer.getInteger("access.port"), null, null, null, false);
		assertTrue(CommonServiceUtils.loadInitialData(interactive, StandIn.USER, StandIn.PASSWORD, false, false, false));
		try {
			OpenScriptReturn opened = open("30");
			assertTrue(opened.isSuccess());
			assertTrue(opened.isScriptOpened());

			OpenScriptReturn unknown = open("999");
			assertFalse(unknown.isSuccess());
			assertEquals("Scriptset 999 not found for user [" + StandIn.USER + "]", unknown.getErrorMessage());
		} finally {
			// Shutting the session down in finally ends it even when an assertion fails, so other
			// tests see no interactive session.
			interactive.shutdown();
		}
		// A non-numeric id makes main return null instead of a wrapper.
		assertNull(ScriptAPIObm.main(new String[] {"openScript", StandIn.USER, StandIn.PASSWORD, "thirty"}));
	}

	private static OpenScriptReturn open(String id) {
		return (OpenScriptReturn)ScriptAPIObm.main(new String[] {"openScript", StandIn.USER, StandIn.PASSWORD, id});
	}
}
