/*
 * Makes a script wrapper carrying only the scriptset's id; its path stays null.
 */
package com.mc.common.services;

import com.mc.obmodel.Scriptset;

public class CommonWrappersFactory {
	public static Wrappers.ScriptWrapper getScriptWrapper(Scriptset scriptset) {
		return new Wrappers.ScriptWrapper(scriptset.getID());
	}
}
