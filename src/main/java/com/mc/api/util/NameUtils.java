package com.mc.api.util;

import com.mc.api.common.GlobalContext;
import com.mc.common.Config;
import com.mc.obmodel.Customer;
import com.mc.obmodel.DataAccess;

import java.io.File;

/**
 * Turns project, customer and resource names into class and package names.
 */
public class NameUtils {

	/** Every character that cannot stand in a Java identifier (a leading digit too) becomes '_'. */
	public static String toClassName(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder className = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean valid = i == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c);
			className.append(valid ? c : '_');
		}
		return className.toString();
	}

	/** The project's folder in the workspace and the last segment of its package: its name in lower case as a class name. */
	public static String toProjectFolder(String projectName) {
		return toClassName(projectName.toLowerCase());
	}

	/** com/<customer folder>/<project folder>, the package path of a project's classes. */
	public static String getProjectContentPath(String projectFolder) {
		DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();
		Customer customer = dataAccess == null ? null : dataAccess.getCustomer();
		if (customer == null) {
			throw new IllegalStateException("No customer: not logged in");
		}
		return "com/" + toClassName(customer.getName()).toLowerCase() + "/" + projectFolder;
	}

	/** A new instance of the class at a slash-separated path, loaded through the context class loader. */
	public static <T> T newInstance(String slashPath, Class<T> type) throws ReflectiveOperationException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = NameUtils.class.getClassLoader();
		}
		return Class.forName(slashPath.replace('/', '.'), true, loader).asSubclass(type).getDeclaredConstructor().newInstance();
	}

	/**
	 * com/<customer folder>/<project folder>/<parts of relativePath>/<last part>: a user action or
	 * state class lives in a package of its own name.
	 */
	public static String findFullPath(String projectName, String relativePath) {
		if (projectName == null || relativePath == null) {
			throw new IllegalArgumentException("No project or path: " + projectName + ", " + relativePath);
		}
		StringBuilder path = new StringBuilder(getProjectContentPath(toProjectFolder(projectName)));
		String last = null;
		for (String part : relativePath.split("[/\\\\]")) {
			if (!part.isEmpty()) {
				last = toClassName(part);
				path.append('/').append(last);
			}
		}
		if (last != null) {
			path.append('/').append(last);
		}
		return path.toString();
	}

	public static File getWorkspaceFolder(DataAccess dataAccess) {
		return new File(Config.get("workspace.dir", "workspace"));
	}
}
