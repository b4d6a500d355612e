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
		return topFolders(ScriptFolder.class);
	}

	public TestsuiteFolder[] getTestsuiteFolders() {
		return topFolders(TestsuiteFolder.class);
	}

	/** The project's folders of the type that lie in no other folder. */
	private <T extends DataObject> T[] topFolders(Class<T> type) {
		T[] folders = getChildren(type);
		return java.util.Arrays.stream(folders).filter(f -> f.getInt(referenceField(type)) == 0).toArray(n -> java.util.Arrays.copyOf(folders, n));
	}
}
