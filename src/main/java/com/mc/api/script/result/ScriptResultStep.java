/*
 * Holds a step's description and code, fixed at construction. Position and step path may be set
 * later from other threads, hence volatile.
 */
package com.mc.api.script.result;

import com.mc.api.script.ScriptReturnCode;
import com.mc.api.util.XYPosition;

/**
 * One step of a script result: what was done and how it ended.
 */
public class ScriptResultStep {
	private final String m_description;
	private final ScriptReturnCode m_code;
	private volatile XYPosition m_position;
	private volatile String m_stepPath;

	public ScriptResultStep(String description, ScriptReturnCode code) {
		m_description = description;
		m_code = code;
	}

	public String getDescription() {
		return m_description;
	}

	public ScriptReturnCode getScriptReturnCode() {
		return m_code;
	}

	public void setPosition(XYPosition position) {
		m_position = position;
	}

	/**
	 * ScriptResult.appendChildResult overwrites this path each time the step is appended to a
	 * parent.
	 */
	public void setStepPath(String stepPath) {
		m_stepPath = stepPath;
	}
}
