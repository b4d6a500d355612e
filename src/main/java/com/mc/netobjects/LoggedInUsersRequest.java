/*
 * Message asking for the logged-in users of one customer; the customer id is 0 until set.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class LoggedInUsersRequest extends NetMessage {
	private static final long serialVersionUID = 1L;
	private int m_customerID;

	public int getCustomerID() {
		return m_customerID;
	}

	public void setCustomerID(int customerID) {
		m_customerID = customerID;
	}
}
