/*
 * Returns a UserInfo array that stays null until set; factory narrows a NetMessage to this type,
 * or gives null for any other type.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class LoggedInUsersResponse extends NetMessage {
	private static final long serialVersionUID = 1L;
	private UserInfo[] m_userInfo;

	public static LoggedInUsersResponse factory(NetMessage message) {
		return message instanceof LoggedInUsersResponse ? (LoggedInUsersResponse)message : null;
	}

	public UserInfo[] getUserInfo() {
		return m_userInfo;
	}

	public void setUserInfo(UserInfo[] userInfo) {
		m_userInfo = userInfo;
	}
}
