package com.mc.obmodel;

/** A device slot of a script. */
public class ScriptDevice extends DataObject {
	private static final long serialVersionUID = 1L;

	public Device getDevice() {
		return getReference(Device.class);
	}

	public int getSlotNum() {
		return getInt("slotNum");
	}
}
