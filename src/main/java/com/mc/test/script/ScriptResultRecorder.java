package com.mc.test.script;

import com.mc.common.Log;
import com.mc.common.ensemble.DeviceIF;
import com.mc.common.ensemble.EnsembleManager;
import com.mc.net.NetSession;
import com.mc.netobjects.UploadScheduleResult;
import com.mc.netobjects.UploadScheduleResultResponse;
import com.mc.obmodel.Device;
import com.mc.obmodel.Script;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records a stored script's run: keeps its step events and, when the run completes, uploads the
 * result to the access server and keeps the answer.
 */
public class ScriptResultRecorder implements ITestCallback {
	private final Script m_script;
	private final List<String> m_stepEvents = new ArrayList<>();
	private volatile UploadScheduleResultResponse m_uploadScheduleResultResponse;

	/** The devices, ensemble manager and flag are accepted as the callers give them; the result names the script only. */
	public ScriptResultRecorder(Script script, Device[] devices, EnsembleManager ensembleManager, boolean flag) {
		m_script = script;
	}

	public void eventTestStatusAtStepStart(DeviceIF deviceIF, int scriptID, int stepID, String stepDesc, Map<String,String> variables, int originalPos) {
		record("start " + stepID + ": " + stepDesc);
	}

	public void eventTestStatusAtStepEnd(DeviceIF deviceIF, int scriptID, int stepID, String stepDesc, Map<String,String> variables, int originalPos) {
		record("end " + stepID + ": " + stepDesc);
	}

	public void eventTestStarted(int scriptID, String scriptName) {
		synchronized (m_stepEvents) {
			m_stepEvents.clear();
		}
		m_uploadScheduleResultResponse = null;
		record("started " + scriptID + " " + scriptName);
	}

	public void eventTestCompleted(int scriptID, String scriptName, TestResult result) {
		record("completed " + scriptID + " " + scriptName);
		synchronized (m_stepEvents) {
			Log.debug3("ScriptResultRecorder events", m_stepEvents);
		}
		NetSession session = m_script == null || m_script.getDataAccess() == null ? null : m_script.getDataAccess().getDataNetwork();
		if (session == null) {
			Log.error("No session to upload the result of script " + scriptName);
			return;
		}
		UploadScheduleResult upload = new UploadScheduleResult();
		upload.setScriptID(scriptID);
		upload.setScriptName(scriptName);
		upload.setSuccess(result != null && result.getScriptSuccess());
		upload.setResultMessage(result == null ? null : result.getResultMessage());
		try {
			m_uploadScheduleResultResponse = UploadScheduleResultResponse.factory(upload.sendSync(session, 30));
		} catch (RuntimeException e) {
			Log.error(e);
		}
		if (m_uploadScheduleResultResponse == null) {
			Log.error("The result of script " + scriptName + " was not uploaded");
		}
	}

	/** @return the access server's answer to the last upload, or null */
	public UploadScheduleResultResponse getUploadScheduleResultResponse() {
		return m_uploadScheduleResultResponse;
	}

	private void record(String event) {
		synchronized (m_stepEvents) {
			m_stepEvents.add(event);
		}
	}
}
