package com.mc.api.script;

import com.mc.api.script.result.ScriptResult;

/**
 * Where the steps of device operations go: the context's own result (when every step is a check
 * point) and the results added as callbacks.
 */
public interface IScriptContext {
	ScriptResult getScriptResult();

	void addCallback(ScriptResult callback);

	void removeCallback(ScriptResult callback);

	void setAllStepsCheckPoint(boolean allStepsCheckPoint);
}
