/*
 * Filters the projects tracked by the user's data access down to those whose customer id equals
 * the user's, and returns a new list on each call.
 */
package com.mc.common.util;

import com.mc.obmodel.Muser;
import com.mc.obmodel.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectUtils {
	/** The tracked projects of the user's customer. */
	public static List<Project> getVisibleProjects(Muser muser) {
		List<Project> projects = new ArrayList<>();
		for (Project project : muser.getDataAccess().getTrackingObjects(Project.class)) {
			if (project.getCustomerID() == muser.getCustomerID()) {
				projects.add(project);
			}
		}
		return projects;
	}
}
