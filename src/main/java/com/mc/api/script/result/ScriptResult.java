package com.mc.api.script.result;

import com.mc.api.script.ScriptReturn;
import com.mc.api.script.ScriptReturnCode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The result of a script or action: its steps, return, devices and the variables at its end.
 */
public class ScriptResult {
	private final String m_name;
	private String m_description;
	private final List<ScriptResultStep> m_childSteps = new CopyOnWriteArrayList<>();
	private volatile ScriptReturn m_return;
	private volatile ScriptReturnCode m_returnCode;
	private volatile int m_primaryDeviceMCD;
	private final Map<String, Integer> m_secondaryDevices = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, String> m_variablesAtFinish = Collections.synchronizedMap(new LinkedHashMap<>());

	public ScriptResult(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	/** The live list of steps. */
	public List<ScriptResultStep> getChildSteps() {
		return m_childSteps;
	}

	public void clearChildSteps() {
		m_childSteps.clear();
	}

	/** This client collects no proofs (screen images), so there is nothing to clear. */
	public void clearProofs() {
		// this client attaches no proofs (screenshots) to its steps: there is nothing to clear
	}

	public void setReturn(ScriptReturn scriptReturn) {
		m_return = scriptReturn;
	}

	public ScriptReturn getReturn() {
		return m_return;
	}

	public void setScriptReturnCode(ScriptReturnCode code) {
		m_returnCode = code;
	}

	public ScriptReturnCode getScriptReturnCode() {
		return m_returnCode;
	}

	public int getPrimaryDeviceMCD() {
		return m_primaryDeviceMCD;
	}

	public void setPrimaryDeviceMCD(int mcd) {
		m_primaryDeviceMCD = mcd;
	}

	/** The live map of secondary devices: slot number to MCD. */
	public Map<String, Integer> getSecondaryDevices() {
		return m_secondaryDevices;
	}

	/** The live map of the variables at the end of the run. */
	public Map<String, String> getVariablesAtFinish() {
		return m_variablesAtFinish;
	}

	/** Appends the child's steps, each with its step path set to path, and takes over its variables at finish. */
	public void appendChildResult(ScriptResult child, String path) {
		if (child == null) {
			return;
		}
		for (ScriptResultStep step : child.getChildSteps()) {
			step.setStepPath(path);
			m_childSteps.add(step);
		}
		synchronized (child.m_variablesAtFinish) {
			m_variablesAtFinish.putAll(child.m_variablesAtFinish);
		}
	}
}
