package com.mc.obmodel;

/** One version of a scriptset: its steps and the devices it runs on. */
public class Script extends DataObject {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return getString("name");
	}

	public String getSteps() {
		return getString("steps");
	}

	public ScriptDevice[] getScriptDevices() {
		return getChildren(ScriptDevice.class);
	}
}
