package com.mc.test.common;

import com.mc.netobjects.UploadScheduleResultResponse;
import com.mc.test.script.ScriptResultRecorder;

/** Where a test manager reports a run: the result recorder and, through it, the uploaded result. */
public abstract class AbstractTestConsole {
	public static final int MODE_DATABASE = 1;

	private volatile ScriptResultRecorder m_scriptResultRecorder;

	public void setScriptResultRecorder(ScriptResultRecorder recorder) {
		m_scriptResultRecorder = recorder;
	}

	/** @return the recorder the run's events go to, or null */
	public ScriptResultRecorder getScriptResultRecorder() {
		return m_scriptResultRecorder;
	}

	/** @return the answer to the uploaded result, or null when nothing was uploaded */
	public UploadScheduleResultResponse getUploadScheduleResultResponse() {
		ScriptResultRecorder recorder = m_scriptResultRecorder;
		return recorder == null ? null : recorder.getUploadScheduleResultResponse();
	}
}
