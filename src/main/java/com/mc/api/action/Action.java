package com.mc.api.action;

import com.mc.api.action.helper.ActionHelper;
import com.mc.api.script.Script;
import com.mc.api.script.ScriptReturn;
import com.mc.api.script.ScriptReturnCode;
import com.mc.api.script.result.ScriptResult;
import com.mc.api.util.NameUtils;
import com.mc.common.Log;

/**
 * Base of a user action: one method that does the work with the helper's device and parameters.
 */
public abstract class Action {

	/** Loads and instantiates the action class at a slash-separated path through the context class loader. */
	public static Action get(String slashPath) throws ReflectiveOperationException {
		return NameUtils.newInstance(slashPath, Action.class);
	}

	protected abstract ScriptReturnCode run(ActionHelper helper) throws Exception;

	public ScriptResult execute(ActionHelper helper) {
		ScriptResult result = new ScriptResult(getClass().getSimpleName());
		ScriptReturnCode code;
		String message;
		try {
			code = run(helper);
			if (code == null) {
				code = ScriptReturnCode.ERROR;
			}
			message = code.toString();
		} catch (Exception e) {
			Log.error(e);
			code = ScriptReturnCode.ERROR;
			message = e.toString();
		}
		result.setReturn(new ScriptReturn(Script.getCurrentContext(), code, message));
		result.setScriptReturnCode(code);
		result.getVariablesAtFinish().putAll(helper.getParameters());
		return result;
	}
}
