package com.mc.api.script;

/**
 * How a script or action ended: its return code and a message.
 */
public class ScriptReturn {
	private final IScriptContext m_context;
	private final ScriptReturnCode m_code;
	private final String m_message;

	public ScriptReturn(IScriptContext context, ScriptReturnCode code, String message) {
		m_context = context;
		m_code = code;
		m_message = message;
	}

	public boolean isSuccess() {
		return m_code == ScriptReturnCode.SUCCESS;
	}

	public boolean isFail() {
		return m_code == ScriptReturnCode.FAILURE;
	}
}
