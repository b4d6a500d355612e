/*
 * Keeps one Project instance per generated subclass, created reflectively on first request and
 * reused after that. initialize() needs a login first: it reads the global data access and looks
 * for a tracked obmodel project whose folder name equals the class's last package segment, then
 * records that project's id. The id stays -1 when nothing matches. Named values live per instance
 * in a concurrent map.
 */
package com.mc.api.project;

import com.mc.api.common.GlobalContext;
import com.mc.api.util.NameUtils;
import com.mc.common.Log;
import com.mc.obmodel.DataAccess;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a user project's generated Project class (for example com.acme.calc.Project); one
 * instance per class.
 */
public class Project {
	/**
	 * Only get touches this map, and get is synchronized, so a plain HashMap suffices.
	 */
	private static final HashMap<Class<?>, Project> s_projects = new HashMap<>();

	private int m_id = -1;
	private final ConcurrentHashMap<String, String> m_values = new ConcurrentHashMap<>();

	public static synchronized Project get(Class<?> projectClass) throws ReflectiveOperationException {
		Project project = s_projects.get(projectClass);
		if (project == null) {
			// A missing no-argument constructor throws a reflective exception. A class that does
			// not extend Project fails the cast with ClassCastException.
			project = (Project)projectClass.getDeclaredConstructor().newInstance();
			s_projects.put(projectClass, project);
		}
		return project;
	}

	/** Finds the id of the tracked obmodel project whose folder name is this class's package's last segment. */
	public void initialize() {
		DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();
		if (dataAccess == null) {
			throw new IllegalStateException("Not logged in");
		}
		String packageName = getClass().getPackageName();
		// For package com.acme.calc this gives "calc"; a package with no dot yields the whole
		// name.
		String projectFolder = packageName.substring(packageName.lastIndexOf('.') + 1);
		com.mc.obmodel.Project[] projects = dataAccess.getTrackingObjects(com.mc.obmodel.Project.class);
		if (projects != null) {
			for (com.mc.obmodel.Project project : projects) {
				if (project.getName() != null && projectFolder.equals(NameUtils.toProjectFolder(project.getName()))) {
					m_id = project.getID();
					return;
				}
			}
		}
		Log.error("No project found for " + packageName);
	}

	public int getID() {
		return m_id;
	}

	public void setValue(String name, String value) {
		// A null value removes the entry, since ConcurrentHashMap rejects null values.
		if (value == null) {
			m_values.remove(name);
		} else {
			m_values.put(name, value);
		}
	}

	public String getValue(String name) {
		return m_values.get(name);
	}
}
