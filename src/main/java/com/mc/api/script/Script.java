package com.mc.api.script;

import com.mc.api.device.Device;
import com.mc.api.script.result.ScriptResult;
import com.mc.api.script.result.ScriptResultStep;

/**
 * The current script context: one for the client, made on demand without a result.
 */
public class Script {
	private static ScriptContext s_context;

	public static synchronized IScriptContext getCurrentContext() {
		if (s_context == null) {
			s_context = new ScriptContext(null);
		}
		return s_context;
	}

	public static IScriptContext getCurrentContext(Device device) {
		return getCurrentContext();
	}

	public static synchronized void initContext(String name) {
		s_context = new ScriptContext(new ScriptResult(name));
	}

	public static synchronized void flushContext() {
		s_context = null;
	}

	/** Hands a device operation's step to the current context. */
	public static void reportStep(Device device, ScriptResultStep step) {
		ScriptContext context;
		synchronized (Script.class) {
			context = s_context;
		}
		if (context != null && step != null) {
			context.stepReported(step);
		}
	}
}
