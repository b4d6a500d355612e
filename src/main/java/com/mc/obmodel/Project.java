package com.mc.obmodel;

/** A customer's project: its scriptsets, script folders and test-suite folders. */
public class Project extends DataObject {
	private static final long serialVersionUID = 1L;

	public int getCustomerID() {
		return getInt("customerID");
	}

	public String getName() {
		return getString("name");
	}

	public Scriptset[] getScriptsets() {
		return getChildren(Scriptset.class);
	}

	public ScriptFolder[] getScriptFolders() {
		return java.util.Arrays.stream(getChildren(ScriptFolder.class)).filter(f -> f.getInt("scriptFolderID") == 0).toArray(ScriptFolder[]::new);
	}

	public TestsuiteFolder[] getTestsuiteFolders() {
		return java.util.Arrays.stream(getChildren(TestsuiteFolder.class)).filter(f -> f.getInt("testsuiteFolderID") == 0).toArray(TestsuiteFolder[]::new);
	}
}
