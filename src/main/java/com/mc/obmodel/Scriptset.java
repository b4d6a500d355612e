/*
 * Reads a scriptset row: its name, the folder, test-suite folder and monitor it links to, its
 * test-suite, record-playback and checked-out flags, and the checked-out and latest script ids.
 */
package com.mc.obmodel;

/** A stored script with its versions. */
public class Scriptset extends DataObject {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return getString("name");
	}

	public ScriptFolder getScriptFolder() {
		return getReference(ScriptFolder.class);
	}

	public TestsuiteFolder getTestsuiteFolder() {
		return getReference(TestsuiteFolder.class);
	}

	public ScriptMonitor getScriptMonitor() {
		return getReference(ScriptMonitor.class);
	}

	public boolean getIsTestsuite() {
		return getBoolean("isTestsuite");
	}

	public boolean getIsRecordplaybackScript() {
		return getBoolean("isRecordplaybackScript");
	}

	public boolean getIsCheckedOut() {
		return getBoolean("isCheckedOut");
	}

	/**
	 * Reads 0 when the field is missing or empty.
	 */
	public int getCheckedOutScriptWID() {
		return getInt("checkedOutScriptWID");
	}

	public int getLatestScriptWID() {
		return getInt("latestScriptWID");
	}
}
