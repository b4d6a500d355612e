/*
 * Runs stored scripts through DeviceAPI.callScript (by path, by ID and through a ScriptHelper) and
 * through a macro resource. Each test checks the callback events, the result URL and the failure
 * reason the run leaves behind. m_callback records every event as a short string in m_events, so a
 * test can compare the exact order: started, then a start/end pair for each step, then completed
 * with the success flag. JUnit 4 creates a new instance for each test, so each test sees only its
 * own events. OnDevice logs in and resets the screen first.
 */
package com.mc.test.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mc.common.ensemble.DeviceIF;
import com.mc.common.services.Wrappers.ScriptWrapper;
import com.mc.test.script.ITestCallback;
import com.mc.test.script.TestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubs.OnDevice;
import stubs.StandIn;

/** Stored scripts run on the device through DeviceAPI, and their results are uploaded. */
public class StoredScriptsTest extends OnDevice {
	/**
	 * These are the device numbers a script runs on; here there is only the shared device.
	 */
	private static final int[] SLOTS = {StandIn.MCD};
	/**
	 * Both passing and failing runs return a URL with this prefix.
	 */
	private static final String RESULT_URL = "http://127.0.0.1/results/schedule/";
	private final List<String> m_events = new ArrayList<>();
	private final ITestCallback m_callback = new ITestCallback() {
		// Only the step description, such as "SendKeys 12", is recorded; the device, variables and
		// positions are ignored.
		public void eventTestStatusAtStepStart(DeviceIF deviceIF, int scriptID, int stepID, String stepDesc, Map<String, String> variables, int originalPos) {
			m_events.add("start " + stepDesc);
		}

		public void eventTestStatusAtStepEnd(DeviceIF deviceIF, int scriptID, int stepID, String stepDesc, Map<String, String> variables, int originalPos) {
			m_events.add("end " + stepDesc);
		}

		public void eventTestStarted(int scriptID, String scriptName) {
			m_events.add("started " + scriptName);
		}

		public void eventTestCompleted(int scriptID, String scriptName, TestResult result) {
			m_events.add("completed " + result.getScriptSuccess());
		}
	};

	@Test
	public void listScriptsGivesTheUsersScripts() {
		boolean found = false;
		for (ScriptWrapper script : DeviceAPI.listScripts().getScriptWrappers()) {
			// The listing gives paths with backslashes, while callScript accepts forward slashes.
			// |= keeps found true once any script matches both ID 30 and the path.
			found |= script.getId() == 30 && "Calculator\\Scripts\\Add numbers".equals(script.getPath());
		}
		assertTrue(found);
	}

	@Test
	public void callScriptByPathRunsTheStepsAndGivesTheResultURL() throws Exception {
		String url = DeviceAPI.callScript("Calculator/Scripts/Add numbers", SLOTS, m_callback);
		assertTrue(url, url.startsWith(RESULT_URL));
		// The script has two steps, each with a start and an end event, and the completed event
		// carries true.
		assertEquals(List.of("started Add numbers", "start SendKeys 12", "end SendKeys 12", "start WaitText 12", "end WaitText 12", "completed true"), m_events);
		assertTrue(DeviceAPI.extractText(StandIn.MCD, (com.mc.api.device.helper.TextHelper)null).endsWith("Calculator12"));
		// A run that succeeds leaves no failure reason.
		assertNull(DeviceAPI.getResourceExecutionFailureReason());
	}

	@Test
	public void aFailedStepIsNamedAsTheFailureReason() {
		// Script 32 fails at its second step but still returns a result URL; only the last event
		// and the failure reason show the failure.
		assertTrue(DeviceAPI.callScript(32, SLOTS, m_callback).startsWith(RESULT_URL));
		assertEquals("completed false", m_events.get(m_events.size() - 1));
		assertEquals("Step 2 failed: WaitText 7", DeviceAPI.getResourceExecutionFailureReason());
	}

	@Test
	public void aScriptHelperNamesTheScriptToCall() {
		ScriptHelper helper = new ScriptHelper();
		helper.setScriptPath("Calculator/Scripts/Missing");
		ScriptHelperAPI.setScriptHelper(StandIn.MCD, helper);
		// When the named script is missing, callScript returns the message instead of a URL, and
		// the same text becomes the failure reason.
		assertEquals("Script 'Calculator\\Scripts\\Missing' not found.", DeviceAPI.callScript(SLOTS, null));
		assertEquals("Script 'Calculator\\Scripts\\Missing' not found.", DeviceAPI.getResourceExecutionFailureReason());
		// After the call the helper is no longer set for the device.
		assertNull(ScriptHelperAPI.getScriptHelper(StandIn.MCD));
	}

	@Test
	public void aRunAskedToLockItsDeviceLocksAndReleasesIt() throws Exception {
		// The shared login keeps device 247 locked, so it is unlocked first to let the run take
		// and release its own lock. The finally block locks it again for the other tests.
		DeviceAPI.unlockDevice(StandIn.MCD);
		try {
			ScriptHelper helper = new ScriptHelper();
			helper.setScriptsetID(31);
			helper.setLockDevices(true);
			assertTrue(DeviceAPI.callScript(SLOTS, helper).startsWith(RESULT_URL));
			assertNull(DeviceAPI.getResourceExecutionFailureReason());
			// The device is available again after the run, which shows the run released the lock
			// it took.
			assertEquals(DeviceAPI.DEVICE_AVAILABLE, DeviceAPI.getDeviceStatus(StandIn.MCD));
		} finally {
			DeviceAPI.tryLockDevice(StandIn.MCD);
		}
	}

	@Test
	public void aMacroResourceRunsItsScript() throws Exception {
		// The macro resource runs the Add numbers script, which leaves 12 typed after the
		// Calculator line.
		assertTrue(DeviceAPI.executeLegacyAction(StandIn.MCD, "Phone/Macros/Run add numbers").startsWith(RESULT_URL));
		assertTrue(DeviceAPI.extractText(StandIn.MCD, (com.mc.api.device.helper.TextHelper)null).endsWith("Calculator12"));
	}
}
