package com.mc.obmodel;

/** The customer that users, projects and devices belong to. */
public class Customer extends DataObject {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return getString("name");
	}
}
