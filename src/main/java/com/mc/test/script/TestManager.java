/*
 * Runs a stored script's steps on one device and reports the run to the console's recorder.
 * execute resolves the script, sends the started event, runs the steps and sends the completed
 * event with the TestResult. run picks the device, locks it when needed, and calls runStep for
 * each step, stopping at the first failure.
 */
package com.mc.test.script;

import com.mc.api.device.Device;
import com.mc.api.device.DeviceStatus;
import com.mc.api.device.helper.KeyMode;
import com.mc.api.device.helper.KeysHelper;
import com.mc.api.device.helper.LockHelper;
import com.mc.api.device.helper.TextForegroundHelper;
import com.mc.api.device.helper.WaitMatch;
import com.mc.common.Log;
import com.mc.common.ensemble.DeviceIF;
import com.mc.obmodel.Script;
import com.mc.obmodel.ScriptDevice;
import com.mc.obmodel.comparator.ScriptDeviceAlphaComparator;
import com.mc.test.common.AbstractTestManager;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Runs a stored script's steps on the device of its first script device (in alphabetical order)
 * and reports the run to the console's result recorder.
 */
public class TestManager extends AbstractTestManager {
	/**
	 * The longest WaitText waits for its text, in milliseconds.
	 */
	private static final long WAIT_TEXT_MILLIS = 5000;

	/** Only the database mode (results go to the access server) exists. */
	public TestManager(int mode) {
	}

	/** The device slots are accepted as the callers give them; the steps run on the script's first device. */
	public TestResult execute(TestScript testScript, String[] deviceSlots, Object unused) {
		// When the TestScript has no obmodel script, the active script is used.
		Script script = testScript == null ? null : testScript.getScript();
		if (script == null) {
			script = getActiveScript();
		}
		if (testScript == null || script == null) {
			// Without a script, the message names getScriptID(), or "No script" when that is 0.
			return new TestResult(false, getScriptID() == 0 ? "No script to execute" : "Script " + getScriptID() + " not found");
		}
		ScriptResultRecorder recorder = getTestConsole().getScriptResultRecorder();
		if (recorder != null) {
			recorder.eventTestStarted(script.getID(), script.getName());
		}
		// The completed event is sent even for a failed run; only the early return above skips
		// both events.
		TestResult result = run(script, testScript.getSteps(), recorder);
		if (recorder != null) {
			recorder.eventTestCompleted(script.getID(), script.getName(), result);
		}
		return result;
	}

	private TestResult run(Script script, List<TestScript.Step> steps, ScriptResultRecorder recorder) {
		ScriptDevice[] scriptDevices = script.getScriptDevices();
		com.mc.obmodel.Device obDevice = null;
		if (scriptDevices.length > 0) {
			// Sorting happens in place on the returned array, and the alphabetically first script
			// device supplies the device.
			Arrays.sort(scriptDevices, new ScriptDeviceAlphaComparator());
			obDevice = scriptDevices[0].getDevice();
		}
		if (obDevice == null) {
			return new TestResult(false, "No device for script " + script.getName());
		}
		Device device;
		try {
			device = Device.get(obDevice.getJumperPosition());
		} catch (Exception e) {
			Log.error(e);
			device = null;
		}
		if (device == null) {
			return new TestResult(false, "Device " + obDevice.getJumperPosition() + " not found");
		}
		// a run that a test suite did not start locks its device, unless this session holds it already
		boolean lockHere = !isExecutedFromTestSuite() && !device.isLocked();
		if (lockHere) {
			DeviceStatus status = device.lock(new LockHelper(LockHelper.LockType.PRIMARY));
			// A non-null error code means the lock failed, so no step runs.
			if (status.getErrorCode() != null) {
				return new TestResult(false, "Device " + device.getID() + " could not be locked: " + status.getStatusMessage());
			}
		}
		// With no ensemble manager, the recorder gets a null DeviceIF.
		DeviceIF deviceIF = getEnsembleManager() == null ? null : getEnsembleManager().getDeviceInterface(obDevice);
		try {
			for (int i = 0; i < steps.size(); i++) {
				TestScript.Step step = steps.get(i);
				if (recorder != null) {
					// Step IDs are one-based and positions zero-based, so the third step gives 3
					// and 2.
					recorder.eventTestStatusAtStepStart(deviceIF, script.getID(), i + 1, step.toString(), new HashMap<String,String>(), i);
				}
				boolean success = runStep(device, step);
				if (recorder != null) {
					recorder.eventTestStatusAtStepEnd(deviceIF, script.getID(), i + 1, step.toString(), new HashMap<String,String>(), i);
				}
				// The end event is sent before a failure stops the run, so every started step also
				// ends.
				if (!success) {
					return new TestResult(false, "Step " + (i + 1) + " failed: " + step);
				}
			}
			return new TestResult(true, "Success");
		} finally {
			// Only a lock taken here is released, also on a failed step or an exception.
			if (lockHere) {
				device.unlock();
			}
		}
	}

	private boolean runStep(Device device, TestScript.Step step) {
		try {
			if ("SendKeys".equalsIgnoreCase(step.getCommand())) {
				// SendKeys counts as success unless it throws.
				device.sendKeys(step.getArgument(), KeyMode.NUMERIC, new KeysHelper());
				return true;
			} else if ("WaitText".equalsIgnoreCase(step.getCommand())) {
				// Waits up to 5 s for black foreground text with threshold 0; a null or unmatched
				// result fails the step.
				WaitMatch match = device.waitText(step.getArgument(), WAIT_TEXT_MILLIS, new TextForegroundHelper(Color.BLACK, 0));
				return match != null && match.isMatched();
			}
			// Unknown commands and exceptions both make the step fail.
			Log.error("Unknown script command: " + step);
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
}
