package com.mc.obmodel;

/** A stored reference image. */
public class ImageHeader extends DataObject {
	private static final long serialVersionUID = 1L;

	public int getVersion() {
		return getInt("version");
	}
}
