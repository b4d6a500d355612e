package com.mc.api.common;

import com.mc.api.project.ProjectClassLoader;
import com.mc.api.util.NameUtils;
import com.mc.common.Log;
import com.mc.common.ensemble.EnsembleManager;
import com.mc.obmodel.DataAccess;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's one context: the logged-in data access, the ensemble manager and the class loaders
 * of the user projects.
 */
public class GlobalContext {
	private static final GlobalContext s_context = new GlobalContext();

	private volatile DataAccess m_dataAccess;
	private volatile EnsembleManager m_ensembleManager;
	private final ConcurrentHashMap<String, ProjectClassLoader> m_projectLoaders = new ConcurrentHashMap<>();

	private GlobalContext() {
	}

	public static GlobalContext getGlobalContext() {
		return s_context;
	}

	/** Replaces (and shuts down) the data access of an earlier login; nothing here depends on the last argument. */
	public static void initContext(DataAccess dataAccess, EnsembleManager ensembleManager, boolean interactive) {
		if (s_context.m_dataAccess != null && s_context.m_dataAccess != dataAccess) {
			s_context.m_dataAccess.shutdown();
		}
		s_context.m_dataAccess = dataAccess;
		s_context.m_ensembleManager = ensembleManager;
	}

	public DataAccess getDataAccess() {
		return m_dataAccess;
	}

	public EnsembleManager getEnsembleManager() {
		return m_ensembleManager;
	}

	/**
	 * The class loader over <workspace>/<project folder>/bin/classes, or null when that folder does
	 * not exist.
	 */
	public synchronized ProjectClassLoader initProject(String projectName) {
		if (projectName == null) {
			return null;
		}
		String projectFolder = NameUtils.toProjectFolder(projectName);
		ProjectClassLoader loader = m_projectLoaders.get(projectFolder);
		if (loader == null) {
			File classes = new File(NameUtils.getWorkspaceFolder(m_dataAccess), projectFolder + "/bin/classes");
			if (!classes.isDirectory()) {
				Log.error("No compiled project at " + classes.getAbsolutePath());
				return null;
			}
			loader = new ProjectClassLoader(projectFolder, classes);
			m_projectLoaders.put(projectFolder, loader);
		}
		return loader;
	}

	public void flush() {
		m_projectLoaders.clear();
	}

	public void shutdown() {
		DataAccess dataAccess = m_dataAccess;
		if (dataAccess != null) {
			dataAccess.shutdown();
		}
	}
}
