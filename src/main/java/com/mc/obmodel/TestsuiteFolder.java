package com.mc.obmodel;

/** A folder of test-suite scriptsets in a project; folders nest. */
public class TestsuiteFolder extends DataObject {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return getString("name");
	}

	public Scriptset[] getScriptsets() {
		return getChildren(Scriptset.class);
	}

	public TestsuiteFolder[] getTestsuiteFolders() {
		return getChildren(TestsuiteFolder.class);
	}
}
