/*
 * Holds three plain mutable value types: the result of listing scripts, the result of opening one,
 * and a script reference by id with an optional path. None of them checks its input. Boolean flags
 * start false and messages start null.
 */
package com.mc.common.services;

/** The values that the script services hand to their callers. */
public class Wrappers {
	public static class ListScriptsReturn {
		private boolean m_success;
		private String m_errorMessage;
		/**
		 * Starts as an empty array, so a fresh result lists no scripts rather than returning null.
		 */
		private ScriptWrapper[] m_scriptWrappers = new ScriptWrapper[0];

		public boolean isSuccess() {
			return m_success;
		}

		public void setSuccess(boolean success) {
			m_success = success;
		}

		public String getErrorMessage() {
			return m_errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			m_errorMessage = errorMessage;
		}

		public ScriptWrapper[] getScriptWrappers() {
			return m_scriptWrappers;
		}

		public void setScriptWrappers(ScriptWrapper[] scriptWrappers) {
			m_scriptWrappers = scriptWrappers;
		}
	}

	public static class OpenScriptReturn {
		private boolean m_scriptOpened;
		private boolean m_success;
		private String m_errorMessage;

		public boolean isScriptOpened() {
			return m_scriptOpened;
		}

		public void setScriptOpened(boolean scriptOpened) {
			m_scriptOpened = scriptOpened;
		}

		public boolean isSuccess() {
			return m_success;
		}

		public void setSuccess(boolean success) {
			m_success = success;
		}

		public String getErrorMessage() {
			return m_errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			m_errorMessage = errorMessage;
		}
	}

	public static class ScriptWrapper {
		private final int m_id;
		/**
		 * Unlike the final id, the path is set after construction and stays null until setPath is
		 * called.
		 */
		private String m_path;

		public ScriptWrapper(int id) {
			m_id = id;
		}

		public int getId() {
			return m_id;
		}

		public String getPath() {
			return m_path;
		}

		public void setPath(String path) {
			m_path = path;
		}
	}
}
