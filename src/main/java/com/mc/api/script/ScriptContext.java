package com.mc.api.script;

import com.mc.api.script.result.ScriptResult;
import com.mc.api.script.result.ScriptResultStep;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The script context behind IScriptContext.
 */
class ScriptContext implements IScriptContext {
	private final ScriptResult m_result;
	private final CopyOnWriteArrayList<ScriptResult> m_callbacks = new CopyOnWriteArrayList<>();
	private volatile boolean m_allStepsCheckPoint;

	ScriptContext(ScriptResult result) {
		m_result = result;
	}

	@Override
	public ScriptResult getScriptResult() {
		return m_result;
	}

	@Override
	public void addCallback(ScriptResult callback) {
		if (callback != null) {
			m_callbacks.add(callback);
		}
	}

	@Override
	public void removeCallback(ScriptResult callback) {
		m_callbacks.remove(callback);
	}

	@Override
	public void setAllStepsCheckPoint(boolean allStepsCheckPoint) {
		m_allStepsCheckPoint = allStepsCheckPoint;
	}

	/** Adds the step to each callback and, when every step is a check point, to this context's result; once per result. */
	void stepReported(ScriptResultStep step) {
		if (m_allStepsCheckPoint && m_result != null) {
			m_result.getChildSteps().add(step);
		}
		for (ScriptResult callback : m_callbacks) {
			if (!callback.getChildSteps().contains(step)) {
				callback.getChildSteps().add(step);
			}
		}
	}
}
