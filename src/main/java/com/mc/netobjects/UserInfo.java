package com.mc.netobjects;

import java.io.Serializable;

/** A user with a session open on the access server. */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int m_userID;
	private String m_email;

	public int getUserID() {
		return m_userID;
	}

	public void setUserID(int userID) {
		m_userID = userID;
	}

	public String getEmail() {
		return m_email;
	}

	public void setEmail(String email) {
		m_email = email;
	}
}
