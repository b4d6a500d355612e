package com.mc.test.script;

import com.mc.obmodel.Script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A stored script ready to run: the obmodel script and its steps in order. */
public class TestScript {
	private final Script m_script;
	private final List<Step> m_steps;

	public TestScript(Script script, List<Step> steps) {
		m_script = script;
		m_steps = Collections.unmodifiableList(new ArrayList<>(steps));
	}

	public Script getScript() {
		return m_script;
	}

	public List<Step> getSteps() {
		return m_steps;
	}

	/** One step: a command (SendKeys, WaitText) and its argument; toString() gives the step's text. */
	public static class Step {
		private final String m_command;
		private final String m_argument;

		public Step(String command, String argument) {
			m_command = command;
			m_argument = argument == null ? "" : argument;
		}

		public String getCommand() {
			return m_command;
		}

		public String getArgument() {
			return m_argument;
		}

		@Override
		public String toString() {
			return m_argument.isEmpty() ? m_command : m_command + " " + m_argument;
		}
	}
}
