package com.mc.obmodel;

/** A resource's values for one device type. */
public class ResourceInstance extends DataObject {
	private static final long serialVersionUID = 1L;

	public int getImageHeaderID() {
		return getInt("imageHeaderID");
	}

	public ImageHeader getImageHeader() {
		return getReference(ImageHeader.class);
	}

	/** The scriptset a macro resource runs. */
	public Scriptset[] getScriptsets() {
		Scriptset scriptset = getReference(Scriptset.class);
		return scriptset == null ? new Scriptset[0] : new Scriptset[] {scriptset};
	}
}
