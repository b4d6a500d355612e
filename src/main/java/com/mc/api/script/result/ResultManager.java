/*
 * Flattens a ScriptResult into one string map and passes it, in a one-element list, to the data
 * access store call. It expects a TestResult as the first stored object.
 */
package com.mc.api.script.result;

import com.mc.api.script.ScriptReturnCode;
import com.mc.obmodel.DataAccess;
import com.mc.obmodel.DataObject;
import com.mc.obmodel.TestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;

/**
 * Stores script results on the access server as obmodel TestResult rows.
 */
public class ResultManager {
	private final DataAccess m_dataAccess;

	public ResultManager(DataAccess dataAccess) {
		m_dataAccess = dataAccess;
	}

	/** Stores the result as one TestResult row and returns the stored object; this client keeps no proofs, so the flag changes nothing. */
	public TestResult saveToDatabase(ScriptResult result, boolean withProofs) {
		if (result == null) {
			throw new IllegalArgumentException("No script result to save");
		}
		// Any step whose code is not SUCCESS, null included, sets this flag.
		boolean failedStep = false;
		StringJoiner steps = new StringJoiner(";");
		for (ScriptResultStep step : result.getChildSteps()) {
			// A null description becomes empty, so descriptions "open", null, "close" join to
			// "open;;close".
			steps.add(step.getDescription() == null ? "" : step.getDescription());
			failedStep |= step.getScriptReturnCode() != ScriptReturnCode.SUCCESS;
		}
		ScriptReturnCode code = result.getScriptReturnCode();
		// An explicit code decides: FAILURE or ERROR gives false even when every step passed. With
		// a null code, steps SUCCESS, SUCCESS give true, no steps give true, and one FAILURE step
		// gives false.
		boolean success = code == ScriptReturnCode.SUCCESS || (code == null && !failedStep);

		HashMap<String, String> row = new HashMap<>();
		row.put("class", "TestResult");
		row.put("name", result.getName() == null ? "" : result.getName());
		row.put("success", Boolean.toString(success));
		row.put("steps", steps.toString());
		row.put("primaryDeviceMCD", Integer.toString(result.getPrimaryDeviceMCD()));
		List<HashMap<String, String>> rows = new ArrayList<>();
		rows.add(row);
		List<DataObject> stored = m_dataAccess.store(rows);
		// A null, empty or non-TestResult answer throws instead of returning null.
		if (stored == null || stored.isEmpty() || !(stored.get(0) instanceof TestResult)) {
			throw new IllegalStateException("The access server did not store the result " + result.getName());
		}
		return (TestResult)stored.get(0);
	}
}
