/*
 * For each parameter whose key ends in ".Variable1", types its value on the primary device as
 * numeric keys and records the value plus one under the same key ending ".Total". The totals are
 * set only after the loop, and the method returns SUCCESS.
 */
package com.acme_mobile.calculator.actions.Add;

import com.mc.api.action.Action;
import com.mc.api.action.helper.ActionHelper;
import com.mc.api.device.helper.KeyMode;
import com.mc.api.device.helper.KeysHelper;
import com.mc.api.script.ScriptReturnCode;

import java.util.HashMap;
import java.util.Map;

/** A user action: keys in the project variable Variable1, if given, and sets the variable Total to Variable1 + 1. */
public class Add extends Action {
	@Override
	protected ScriptReturnCode run(ActionHelper helper) throws Exception {
		Map<String, String> totals = new HashMap<>();
		for (Map.Entry<String, String> parameter : helper.getParameters().entrySet()) {
			if (parameter.getKey().endsWith(".Variable1")) {
				helper.getPrimaryDevice().sendKeys(parameter.getValue(), KeyMode.NUMERIC, new KeysHelper());
				// For example, "p.Variable1" = "41" gives "p.Total" = "42". A value that is not an
				// integer throws, but only after its keys were already sent.
				totals.put(parameter.getKey().replace(".Variable1", ".Total"), Integer.toString(Integer.parseInt(parameter.getValue()) + 1));
			}
		}
		totals.forEach(helper::setParameter);
		return ScriptReturnCode.SUCCESS;
	}
}
