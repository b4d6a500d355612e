package com.mc.obmodel;

/** The host that phones are attached to. */
public class Ensemble extends DataObject {
	private static final long serialVersionUID = 1L;

	public String getLocation() {
		return getString("location");
	}

	public String getHostname() {
		return getString("hostname");
	}
}
