package com.mc.obmodel;

/** A user of the platform. */
public class Muser extends DataObject {
	private static final long serialVersionUID = 1L;

	public int getCustomerID() {
		return getInt("customerID");
	}

	public String getEmail() {
		return getString("email");
	}
}
