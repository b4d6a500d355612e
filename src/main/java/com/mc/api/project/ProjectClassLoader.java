package com.mc.api.project;

import com.mc.api.util.NameUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the compiled classes of one user project (<workspace>/<project folder>/bin/classes).
 */
public class ProjectClassLoader extends URLClassLoader {
	private final String m_projectFolder;

	public ProjectClassLoader(String projectFolder, File classesFolder) {
		super(new URL[] { toURL(classesFolder) }, ProjectClassLoader.class.getClassLoader());
		m_projectFolder = projectFolder;
	}

	private static URL toURL(File folder) {
		try {
			return folder.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Bad project folder " + folder, e);
		}
	}

	/** com/<customer folder>/<project folder>, the package path of the project's classes. */
	public String getProjectContentPath() {
		return NameUtils.getProjectContentPath(m_projectFolder);
	}
}
