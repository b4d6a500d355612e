package com.mc.obmodel;

/** A stored result of a script run or of collected steps. */
public class TestResult extends DataObject {
	private static final long serialVersionUID = 1L;

	public Project getProject() {
		return getReference(Project.class);
	}

	public int getProjectID() {
		return getInt("projectID");
	}

	public void setProjectID(int projectID) {
		set("projectID", projectID);
	}

	/** Waits until the access server holds this result. */
	public void waitAvailable(int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (getDataAccess().query("TestResult", "id", Integer.toString(getID())).isEmpty() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
