package com.mc.test.common;

import com.mc.api.action.helper.ActionHelper;
import com.mc.api.common.GlobalContext;
import com.mc.api.project.Project;
import com.mc.api.project.ProjectClassLoader;
import com.mc.api.script.IScriptContext;
import com.mc.api.script.Script;
import com.mc.api.script.result.ResultManager;
import com.mc.api.script.result.ScriptResult;
import com.mc.common.Log;
import com.mc.common.resource.Messages;
import com.mc.obmodel.TestResult;
import com.mc.scripting.ui.testcycles.utils.TestcyclesURLBuilder;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static and shared by every script running in this JVM.
 */
public class VariableHelperAPI {
	/**
	 * this class is used to set / get custom project-specific variable values
	 */
	private static boolean startSave = false;

	private static ConcurrentHashMap<String, String> s_variableMap = new ConcurrentHashMap<>();

	private static LinkedList<ScriptResult> s_results = new LinkedList<>();
	
	/**
	 * Stored variables are keyed by the com.mc.api Project instance, not by ID.
	 */
	private static ConcurrentHashMap<Project, ConcurrentHashMap<String, String>>  s_projectVariableList = new ConcurrentHashMap<>();

	/**
	 * sets a project variable on a dependent project that is unrelated to the current project. 
	 * This is used for executing package tests and enables you to set the variables on the first project before executing scripts for the second project,
	 * where those variables wouldn't be accessible otherwise
	 * Examples would be
	 * int ret = VariableHelperAPI.setDependentProjectVariable("MoneyTransfer", "URL", <some value here>);
	 * if (ret != 1){
	 *   return; // throw exception
	 * }
	 * MoneyTransfer project incorporates the URL variable before executing its scripts
	 * @param projectName name of the independent project
	 * @param variable name of the variable on the project
	 * @param value that will be used for the variable
	 * @return 1 on Success, -1 on Failure
	 */
	public static int setDependentProjectVariable(String projectName, String variable,
                                                  String value) {
		ProjectClassLoader projectLoader = GlobalContext.getGlobalContext().initProject(projectName);		
		Project project = null;
		try {
			// The class name comes from the content path, e.g. "com/acme/demo" gives
			// "com.acme.demo.Project". Class.forName also initializes that class through the
			// project's loader.
			String projectPath = projectLoader.getProjectContentPath() + "/Project";
			projectPath = projectPath.replaceAll("/", "\\.");
			Class projectClass = Class.forName(projectPath, true, projectLoader);
			project = Project.get(projectClass);
			project.initialize();
		} catch (Exception e) {
			Log.error(e);
			// If loading or initializing the project fails, nothing is stored.
			return -1;
		}

		return addProjectVariable(variable, value, project);
	}

	/**
	 * Keeps finishing variables named MSG_COMPONENT_PROJECT + project ID + "." + name, stored
	 * under the bare name; with ID 12, "...12.URL" is stored as "URL". Empty names and null values
	 * are skipped, and exceptions are logged and swallowed.
	 */
	protected static void getAllProjectVariableValues(Project project, ScriptResult scriptResult) {
		try {
			Map<String, String> variables = scriptResult.getVariablesAtFinish();
			ConcurrentHashMap<String, String> localSavedVariables = s_projectVariableList.get(project);
			if (localSavedVariables == null) {
				localSavedVariables = new ConcurrentHashMap<>();
				s_projectVariableList.put(project, localSavedVariables);
			}
			String startString = Messages.MSG_COMPONENT_PROJECT + project.getID() + ".";
			if (variables != null) {
				for(String var : variables.keySet()) {
					Log.debug3("", "Project variables "+ var);
					if (var.startsWith(startString)) {
						String name = var.substring( startString.length(), var.length());
						if (name.length() > 0){
							String value = variables.get(var);
							//since we already have variable and values, we can set those
							if (value != null) {
								localSavedVariables.put(name, value);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error(e);
		}		
	}
	
	/**
	 * Writes every stored variable to the project under its bare name and to the action helper
	 * under the prefixed name. actionHelper must be non-null whenever variables exist.
	 */
	protected static void updateProjectVariables(Project project, ActionHelper actionHelper) {
		if (project == null) {
			return;
		}
		ConcurrentHashMap<String, String> variableList = s_projectVariableList.get(project);
		String startString = Messages.MSG_COMPONENT_PROJECT + project.getID() + ".";

		if (variableList != null) {
			for(String variable : variableList.keySet()) {
				String value = variableList.get(variable);
				project.setValue(variable, value);
				actionHelper.setParameter(startString+variable, value);
			}
		}
	}

	/**
	 * gets a project variable.
	 * @param project The project defining the variable
	 * @param variable name The value that corresponds to this variable in the script
	 * @return On Success, returns the variable value. On Failure, returns ""
	 */
	public static String getProjectVariable(com.mc.obmodel.Project project, String variable) {
		// The map is keyed by the other Project type, so entries are matched by ID, and the first
		// match holding the variable wins. An unset variable and an empty value both return "".
		if (project == null) {
			Log.error("Cannot get variable "+variable+" as current project has not been set");
			return "";
		}

		ConcurrentHashMap<String, String> variableMap = null;

		for (Project apiProject : s_projectVariableList.keySet()) {
			if (apiProject.getID() == project.getID()) {
				variableMap = s_projectVariableList.get(apiProject);
				if (variableMap.get(variable) != null) {
					return variableMap.get(variable);
				}
			}
		}
		return "";
	}

	/**
	 * gets a project variable if the variable is part of the current project being executed.
	 * @param variable The value that corresponds to this variable in the script
	 * @return On Success, returns the variable value. On Failure, returns ""
	 */
	public static String getProjectVariable(String variable) {
		Project project = DeviceAPI.getCurrentProject();
		if (project == null) {
			Log.error("Cannot get variable "+variable+" as current project has not been set");
			return "";
		}

		ConcurrentHashMap<String, String> variableMap = null;

		if (s_projectVariableList.get(project) != null) {
			variableMap = s_projectVariableList.get(project);
			if (variableMap.get(variable) != null) {
				return variableMap.get(variable);
			}
		}
		return "";
	}

	private static int addProjectVariable(String variable, String value, Project project) {
		if (project == null) {
			Log.error("Cannot set variable "+variable+" as current project has not been set");
			return -1;
		}
		// ConcurrentHashMap rejects null, so a null variable or value throws NullPointerException
		// here instead of returning -1.
		s_projectVariableList.computeIfAbsent(project, key -> new ConcurrentHashMap<>()).put(variable, value);
		return 1;
	}

	/**
	 * Sets the value of a project variable
	 * @param variable The value that corresponds to this variable in the script
	 * @param value that will be used for the variable in an input command
	 * @return 1. On Failure, returns -1
	 */
	public static int setProjectVariable(String variable, String value) {		
		Project project = DeviceAPI.getCurrentProject();
		return addProjectVariable(variable, value, project);
	}

	/**
	 * saves all the results to the database at the end of the script
	 * @param mcdId mcdID passed in from js as Integer
	 * @return the URL for the results page
	 */
	public static String saveAllResults(int mcdId) {
	    // Returns "" until initResults has set startSave; nothing in this class clears it again.
	    if (!startSave) {
	        return "";
	    }
		Project project = DeviceAPI.getProject();
	    if (project == null) {
	        return "";
	    }
		try {
			IScriptContext scriptContext = Script.getCurrentContext();
	        ResultManager manager = new ResultManager(GlobalContext.getGlobalContext().getDataAccess());
			TestResult databaseResult = manager.saveToDatabase(scriptContext.getScriptResult(), false);
			// A result saved without a project is given the current project's ID in a transaction
			// of its own.
			if (databaseResult.getProject() == null) {
				GlobalContext.getGlobalContext().getDataAccess().beginTransaction("Set Project");
				databaseResult.setProjectID(project.getID());
				GlobalContext.getGlobalContext().getDataAccess().commit();
			}
			//make sure everything has been written to the database before generating the URL, this can take a while if there are images involved
			databaseResult.waitAvailable(60);

			// The URL needs the result's project loaded; if it cannot be loaded, "" is returned.
			if (databaseResult.getProject() == null && databaseResult.getProjectID() > 0) {
				boolean loaded = GlobalContext.getGlobalContext().getDataAccess().loadCollectionIfExists(com.mc.obmodel.Project.class, databaseResult.getProjectID());
				if (!loaded) {
					return "";
				}
			}


			TestcyclesURLBuilder urlBuilder = new TestcyclesURLBuilder(GlobalContext.getGlobalContext().getDataAccess().getMuser());
			Log.debug3("getResultURL. Database ID", databaseResult.getID());

			String url = urlBuilder.buildResultUrl(databaseResult.getID());
			Log.debug3("getResultURL. URL for results ", url);
			Script.flushContext();

	        // Collected results are cleared only after a URL has been built; an exception leaves
	        // them as they were.
	        for (ScriptResult result : s_results) {
	            result.clearChildSteps();
				result.clearProofs();
	        }
	        s_results.clear();
	        return url;
		}catch (Exception e) {
	        Log.error(e);
		}
		return "";
	}

	/**
	 * Enables saving and starts a new result list with a flushed script context.
	 */
	protected static void initResults() {
	    startSave = true;
	    s_results.clear();
		Script.flushContext();
	}


	/**
	 * Returns the live map, not a copy, so callers' changes are seen everywhere.
	 */
	public static ConcurrentHashMap<String, String> getVariableMap() {
		return s_variableMap;
	}


	/**
	 * A null name or value throws NullPointerException from ConcurrentHashMap.
	 */
	public static void setActionParameter(String paramName, String paramValue) {
		s_variableMap.put(paramName, paramValue);

	}
}
