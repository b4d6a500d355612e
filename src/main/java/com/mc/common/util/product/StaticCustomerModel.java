/*
 * Keeps three static flags that initialize reads from the customer and user rows. The getters
 * return false until initialize runs, and a later call overwrites the flags for every caller.
 */
package com.mc.common.util.product;

import com.mc.obmodel.DataAccess;

/** What the logged-in customer and user may use, read from their rows. */
public class StaticCustomerModel {
	private static boolean s_abbyyAvailable;
	private static boolean s_da;
	private static boolean s_superUser;

	public static void initialize(DataAccess dataAccess) {
		// A missing or non-"true" field parses as false.
		s_abbyyAvailable = Boolean.parseBoolean(dataAccess.getCustomer().getRow().get("abbyyAvailable"));
		s_da = Boolean.parseBoolean(dataAccess.getCustomer().getRow().get("isDA"));
		s_superUser = "MCSuperUser".equals(dataAccess.getMuser().getRow().get("role"));
	}

	public static boolean isABBYYAvailable() {
		return s_abbyyAvailable;
	}

	public static boolean isDA() {
		return s_da;
	}

	public static boolean isRoleMCSuperUser() {
		return s_superUser;
	}
}
