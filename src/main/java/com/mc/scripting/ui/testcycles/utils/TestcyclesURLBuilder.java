package com.mc.scripting.ui.testcycles.utils;

import com.mc.common.Config;
import com.mc.obmodel.Muser;

/** Addresses of the access server's test cycle pages, for one user. */
public class TestcyclesURLBuilder {
	private final Muser m_muser;

	public TestcyclesURLBuilder(Muser muser) {
		m_muser = muser;
	}

	/** @return http://<access.ip>/testcycles/result/<resultID>?user=<user id> (without the user part when there is no user) */
	public String buildResultUrl(int resultID) {
		String url = "http://" + Config.get("access.ip", "") + "/testcycles/result/" + resultID;
		return m_muser == null ? url : url + "?user=" + m_muser.getID();
	}
}
