package com.mc.api.project;

import com.mc.api.common.GlobalContext;
import com.mc.api.util.NameUtils;
import com.mc.obmodel.Customer;
import com.mc.obmodel.DataAccess;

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
		DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();
		Customer customer = dataAccess == null ? null : dataAccess.getCustomer();
		if (customer == null) {
			throw new IllegalStateException("No customer: not logged in");
		}
		return "com/" + NameUtils.toClassName(customer.getName()).toLowerCase() + "/" + m_projectFolder;
	}
}
