package com.mc.obmodel;

/** A folder of scriptsets in a project; folders nest. */
public class ScriptFolder extends DataObject {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return getString("name");
	}

	public Scriptset[] getScriptsets() {
		return getChildren(Scriptset.class);
	}

	public ScriptFolder[] getScriptFolders() {
		return getChildren(ScriptFolder.class);
	}
}
