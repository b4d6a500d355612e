package com.mc.test.script;

/** The outcome of a stored script's run: success, and "Success" or what failed. */
public class TestResult {
	private final boolean m_scriptSuccess;
	private final String m_resultMessage;

	public TestResult(boolean scriptSuccess, String resultMessage) {
		m_scriptSuccess = scriptSuccess;
		m_resultMessage = resultMessage;
	}

	public boolean getScriptSuccess() {
		return m_scriptSuccess;
	}

	public String getResultMessage() {
		return m_resultMessage;
	}
}
