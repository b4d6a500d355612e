/*
 * Implementers hear a run's start, each step's start and end with its device, and its completion
 * with the result.
 */
package com.mc.test.script;

import com.mc.common.ensemble.DeviceIF;

import java.util.Map;

/** Told about the progress of a stored script's run. */
public interface ITestCallback {
	/**
	 * In TestManager's runs, stepID is one-based and originalPos is zero-based.
	 */
	void eventTestStatusAtStepStart(DeviceIF deviceIF, int scriptID, int stepID, String stepDesc, Map<String,String> variables, int originalPos);

	void eventTestStatusAtStepEnd(DeviceIF deviceIF, int scriptID, int stepID, String stepDesc, Map<String,String> variables, int originalPos);

	void eventTestStarted(int scriptID, String scriptName);

	void eventTestCompleted(int scriptID, String scriptName, TestResult result);
}
