/*
 * Reads a phone's fields from its row: name, jumper position, type, accelerometer flag, image
 * override, phone number and serial number in hex and decimal. getDeviceType and getEnsemble
 * resolve deviceTypeID and ensembleID through getReference, giving null when the id is 0.
 */
package com.mc.obmodel;

/** A phone in an ensemble; its MCD is the jumper position. */
public class Device extends DataObject {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return getString("name");
	}

	public int getJumperPosition() {
		return getInt("jumperPosition");
	}

	public int getDeviceTypeID() {
		return getInt("deviceTypeID");
	}

	public DeviceType getDeviceType() {
		return getReference(DeviceType.class);
	}

	public boolean getIsAccelerometer() {
		return getBoolean("isAccelerometer");
	}

	public String getAccelImageOverwrite() {
		return getString("accelImageOverwrite");
	}

	public String getPhoneNumber() {
		return getString("phoneNumber");
	}

	public Ensemble getEnsemble() {
		return getReference(Ensemble.class);
	}

	public String getDeviceEsnHex() {
		return getString("deviceEsnHex");
	}

	public String getDeviceEsnDec() {
		return getString("deviceEsnDec");
	}
}
