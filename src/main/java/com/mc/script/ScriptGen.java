package com.mc.script;

import com.mc.obmodel.Device;
import com.mc.obmodel.Script;
import com.mc.test.script.TestScript;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Turns an obmodel script into a TestScript: its field steps holds commands separated by ';',
 * each "SendKeys <keys>" or "WaitText <text>".
 */
public class ScriptGen {
	private final Script m_script;

	/** The second to fourth arguments are accepted as the callers give them; the steps run on the script's own device. */
	public ScriptGen(Script script, Object unused, boolean generateAll, Set<Device> devices) {
		m_script = script;
	}

	public TestScript generateScript() {
		List<TestScript.Step> steps = new ArrayList<>();
		String text = m_script == null ? null : m_script.getSteps();
		if (text != null) {
			for (String command : text.split(";")) {
				command = command.trim();
				if (!command.isEmpty()) {
					String[] parts = command.split("\\s+", 2);
					steps.add(new TestScript.Step(parts[0], parts.length > 1 ? parts[1] : ""));
				}
			}
		}
		return new TestScript(m_script, steps);
	}
}
