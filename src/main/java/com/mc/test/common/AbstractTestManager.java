package com.mc.test.common;

import com.mc.common.ensemble.EnsembleManager;
import com.mc.obmodel.DataAccess;
import com.mc.obmodel.Script;

/** Runs stored scripts: keeps the script to run, where its data comes from, and the console it reports to. */
public abstract class AbstractTestManager {
	private final AbstractTestConsole m_testConsole = new AbstractTestConsole() {
	};
	private boolean m_shouldAuthorizeUser = true;
	private boolean m_executedFromTestSuite;
	private int m_scriptID;
	private EnsembleManager m_ensembleManager;
	private Script m_activeScript;

	public void setShouldAuthorizeUser(boolean shouldAuthorizeUser) {
		m_shouldAuthorizeUser = shouldAuthorizeUser;
	}

	public void setExecutedFromTestSuite(boolean executedFromTestSuite) {
		m_executedFromTestSuite = executedFromTestSuite;
	}

	/** Keeps the script id (0 = none) and loads the script with its devices; keeps the ensemble manager for the run. */
	public void loadScriptData(int scriptID, DataAccess dataAccess, EnsembleManager ensembleManager) {
		m_scriptID = scriptID;
		if (scriptID > 0) {
			dataAccess.loadCollectionIfExists(Script.class, scriptID);
		}
		m_ensembleManager = ensembleManager;
	}

	public void setActiveScript(Script script) {
		m_activeScript = script;
	}

	public AbstractTestConsole getTestConsole() {
		return m_testConsole;
	}

	/** true when the caller (a test suite) already holds the script's devices */
	protected boolean isExecutedFromTestSuite() {
		return m_executedFromTestSuite;
	}

	protected int getScriptID() {
		return m_scriptID;
	}

	protected EnsembleManager getEnsembleManager() {
		return m_ensembleManager;
	}

	protected Script getActiveScript() {
		return m_activeScript;
	}
}
