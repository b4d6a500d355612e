package com.mc.obmodel;

/** A phone model: screen size, key timing and carrier. */
public class DeviceType extends DataObject {
	private static final long serialVersionUID = 1L;

	public int getScreenWidth() {
		return getInt("screenWidth");
	}

	public int getScreenHeight() {
		return getInt("screenHeight");
	}

	public String getFast2KeyVirtualID() {
		return getString("fast2KeyVirtualID");
	}

	public String getCarrierID() {
		return getString("carrierID");
	}
}
