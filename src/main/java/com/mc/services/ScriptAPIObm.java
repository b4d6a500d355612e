/*
 * Logs a user in against an access server and then either lists the scripts that user can see or
 * asks the server to open one script in the user's interactive session. main checks the arguments,
 * builds a DataAccess from Config, logs in through loadInitialData, and hands off to
 * listScriptsClient or openScript. listScriptsClient walks each visible project once per script
 * category through getScriptsRecurseClient, which descends folders recursively and builds
 * backslash-separated display paths. openScript first fetches the logged-in users for the customer
 * and sends the open request only when this user has a session.
 */
package com.mc.services;

import com.mc.common.Config;
import com.mc.common.Log;
import com.mc.common.services.CommonWrappersFactory;
import com.mc.common.services.Wrappers.ListScriptsReturn;
import com.mc.common.services.Wrappers.OpenScriptReturn;
import com.mc.common.services.Wrappers.ScriptWrapper;
import com.mc.common.services.utils.CommonServiceUtils;
import com.mc.common.util.ProjectUtils;
import com.mc.netobjects.LoggedInUsersRequest;
import com.mc.netobjects.LoggedInUsersResponse;
import com.mc.netobjects.OpenScriptRequest;
import com.mc.netobjects.OpenScriptResponse;
import com.mc.netobjects.UserInfo;
import com.mc.obmodel.DataAccess;
import com.mc.obmodel.Muser;
import com.mc.obmodel.Project;
import com.mc.obmodel.ScriptFolder;
import com.mc.obmodel.Scriptset;
import com.mc.obmodel.TestsuiteFolder;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ScriptAPIObm {
	
	/**
	 * Outcomes: success=false with a message when the server gives no response, reports failure or
	 * throws. success=true with scriptOpened=false when the user has no interactive session. Both
	 * are true only after the server confirms. The finally block always shuts dataAccess down, so
	 * it cannot be reused afterwards.
	 */
	public static OpenScriptReturn openScript(DataAccess dataAccess, int scriptID) {
		// Both flags start false so that every early return below reports failure unless it sets
		// them itself.
		OpenScriptReturn retVal = new OpenScriptReturn();
		retVal.setScriptOpened(false);
		retVal.setSuccess(false);
		try {
			Muser muser = dataAccess.getMuser();
			boolean userLoggedIn = false;
			
			//Find out which users are logged in so that we can forward the openScript call
			LoggedInUsersRequest request = new LoggedInUsersRequest();
			request.setCustomerID(muser.getCustomerID());
			// A null from the factory is treated as no response, handled in the else branch at the
			// end.
			LoggedInUsersResponse response = LoggedInUsersResponse.factory(request.sendSync(dataAccess.getDataNetwork(), 20));
			if (response != null) {
				for (UserInfo info : response.getUserInfo()) {
					// The user counts as logged in if any entry's user ID matches the logged-in
					// Muser's ID.
					if (info.getUserID() == muser.getID()) {
						userLoggedIn = true;
						break;
					}
				}
				
				if (userLoggedIn) {
					OpenScriptRequest openScriptRequest = new OpenScriptRequest();
					openScriptRequest.setUsername(muser.getEmail());
					openScriptRequest.setScriptsetID(scriptID);
					// The server is sent the user's email and the script ID as the scriptset ID.
					OpenScriptResponse openScriptResponse = OpenScriptResponse.factory(openScriptRequest.sendSync(dataAccess.getDataNetwork(), 20));
					
					if (openScriptResponse == null) {
						retVal.setErrorMessage("No response from access server for opening the script");
						return retVal;
					}
					if (!openScriptResponse.getSuccess()) {
						retVal.setSuccess(false);
						retVal.setErrorMessage(openScriptResponse.getFailureMessage());
						return retVal;
					}
					
					//If no exception was sent and the response is success then this should have worked
					retVal.setScriptOpened(true);
					retVal.setSuccess(true);					
				} else {
					// A missing session is reported as a successful call in which the script
					// stayed closed, not as an error.
					retVal.setSuccess(true);
					retVal.setScriptOpened(false);
					retVal.setErrorMessage("User ["+muser.getEmail()+"] not logged in with interactive session");
				}
			} else {
				retVal.setErrorMessage("No response from access server for getting logged in users");
			}
		} catch (Exception e) {
			Log.error(e);
			e.printStackTrace();
			retVal.setSuccess(false);
			retVal.setErrorMessage(e.getMessage());
		} finally {
			if (dataAccess != null) {
				// This also runs after the early returns above, so every exit path closes the
				// connection.
				dataAccess.shutdown();
			}			
		}
		return(retVal);
	}
	
	/**
	 * Results go into a set, so wrappers that compare equal under ScriptWrapper's equals appear
	 * only once across all projects and categories. dataAccess is not shut down here; main does
	 * that.
	 */
	public static ListScriptsReturn listScriptsClient(DataAccess dataAccess) {
		ListScriptsReturn retVal = new ListScriptsReturn();
		Set<ScriptWrapper> wrappers = new HashSet<>();
		retVal.setSuccess(false);
		try {
			for (Project project : ProjectUtils.getVisibleProjects(dataAccess.getMuser())) {
				// Loads the project's collections before its scriptsets and folders are read.
				project.loadCollection();
				// Each category call gets a fresh traversed set, so a folder already visited for
				// one category is still visited for the next. For a project "Demo" the root path
				// here is "Demo\Scripts\".
				wrappers.addAll(getScriptsRecurseClient(new HashSet<>(), project, project.getName() + "\\" + "Scripts" + "\\", false, false, false));
				wrappers.addAll(getScriptsRecurseClient(new HashSet<>(), project, project.getName() + "\\" + "Monitor Scripts" + "\\", true, false, false));
				wrappers.addAll(getScriptsRecurseClient(new HashSet<>(), project, project.getName() + "\\" + "Testsuite Scripts" + "\\", false, true, false));
				wrappers.addAll(getScriptsRecurseClient(new HashSet<>(), project, project.getName() + "\\" + "Record-Playback Scripts" + "\\", false, false, true));
			}
			retVal.setSuccess(true);
		} catch (Exception e) {
			Log.error(e);
			e.printStackTrace();
			retVal.setSuccess(false);
			retVal.setErrorMessage(e.getMessage());
		} finally {
			// This runs even after an exception, so callers get the wrappers gathered so far
			// alongside the error message.
			retVal.setScriptWrappers(wrappers.toArray(new ScriptWrapper[0]));
		}	
		return(retVal);
	}
	
	@SuppressWarnings("deprecation")
	private static Collection<? extends ScriptWrapper> getScriptsRecurseClient(Collection<Object> traversedObjects, Object parent, String path, boolean isMonitor, boolean isTestsuite, boolean isRecordPlayback) {
		Set<ScriptWrapper> scripts = new HashSet<>();
		
		//Keep track of any objects that have potentially already been traversed so we don't get stuck in an infinite loop
		traversedObjects.add(parent);
		if (parent instanceof Project) {
			Project project = (Project)parent;
			for (Scriptset scriptset : project.getScriptsets()) {
				// The last clause matches plain scripts: not a monitor, not a testsuite, not
				// record-playback, and requested with all flags false. A scriptset that is both a
				// monitor and record-playback would match two categories.
				if (scriptset.getScriptFolder() == null && scriptset.getTestsuiteFolder() == null
						&& ((scriptset.getScriptMonitor() != null && isMonitor) 
								|| (scriptset.getIsTestsuite() && isTestsuite)
								|| (scriptset.getIsRecordplaybackScript() && isRecordPlayback)
								|| (scriptset.getScriptMonitor() == null && !scriptset.getIsTestsuite() && !scriptset.getIsRecordplaybackScript() && !isMonitor && !isTestsuite && !isRecordPlayback))) {
					ScriptWrapper wrapper = CommonWrappersFactory.getScriptWrapper(scriptset);
					// For example, scriptset "Login" under "Demo\Scripts\" gets the path
					// "Demo\Scripts\Login".
					wrapper.setPath(path+scriptset.getName());
					scripts.add(wrapper);
				}
			}
			for (ScriptFolder folder : project.getScriptFolders()) {
				if (!traversedObjects.contains(folder) && !isTestsuite) {
					// Sub-folder paths gain the folder name plus a backslash, e.g.
					// "Demo\Scripts\Sub\".
					scripts.addAll(getScriptsRecurseClient(traversedObjects, folder, path+folder.getName()+"\\", isMonitor, isTestsuite, isRecordPlayback));
				}
			}
			for (TestsuiteFolder folder : project.getTestsuiteFolders()) {
				if (!traversedObjects.contains(folder) && isTestsuite) {
					scripts.addAll(getScriptsRecurseClient(traversedObjects, folder, path+folder.getName()+"\\", isMonitor, isTestsuite, isRecordPlayback));
				}
			}
		} else if (parent instanceof ScriptFolder) {
			ScriptFolder folder = (ScriptFolder)parent;
			for (Scriptset scriptset : folder.getScriptsets()) {
				if ((scriptset.getScriptMonitor() != null && isMonitor)
						|| (scriptset.getIsRecordplaybackScript() && isRecordPlayback) 
						|| (scriptset.getScriptMonitor() == null && !scriptset.getIsTestsuite() && !scriptset.getIsRecordplaybackScript() && !isMonitor && !isTestsuite && !isRecordPlayback)) {
					ScriptWrapper wrapper = CommonWrappersFactory.getScriptWrapper(scriptset);
					wrapper.setPath(path+scriptset.getName());
					scripts.add(wrapper);
				}
			}
			for (ScriptFolder aFolder : folder.getScriptFolders()) {
				if (!traversedObjects.contains(aFolder)) scripts.addAll(getScriptsRecurseClient(traversedObjects, aFolder, path+aFolder.getName()+"\\", isMonitor, isTestsuite, isRecordPlayback));
			}
		} else if (parent instanceof TestsuiteFolder) {
			TestsuiteFolder folder = (TestsuiteFolder)parent;
			// Every scriptset in a testsuite folder is listed without any category check.
			for (Scriptset scriptset : folder.getScriptsets()) {
				ScriptWrapper wrapper = CommonWrappersFactory.getScriptWrapper(scriptset);
				wrapper.setPath(path+scriptset.getName());
				scripts.add(wrapper);
			}
			for (TestsuiteFolder aFolder : folder.getTestsuiteFolders()) {
				if (!traversedObjects.contains(aFolder)) scripts.addAll(getScriptsRecurseClient(traversedObjects, aFolder, path+aFolder.getName()+"\\", isMonitor, isTestsuite, isRecordPlayback));
			}
		} 
		return(scripts);
	}
	
	@SuppressWarnings("deprecation")
	public static Object main(String[] args) {
		//Usage: ScriptAPI [listScripts|openScript] [username] [password] [scriptID]
		//examples: ScriptAPI listScripts [username] [password]
		//          ScriptAPI openScript [username] [password] [scriptID]
		
		DataAccess dataAccess = null;
		try {
			if (args.length > 2) {
				if (args.length == 3 && "listScripts".equals(args[0])) {
					// Missing config falls back to an empty address and port 0.
					dataAccess = new DataAccess(Config.get("access.ip", ""), Config.get("access.port", 0), null, null, null, false);
					if (CommonServiceUtils.loadInitialData(dataAccess, args[1], args[2], false, true, false)) {
						return(listScriptsClient(dataAccess));
					} else {
						ListScriptsReturn retVal = new ListScriptsReturn();
						retVal.setSuccess(false);
						retVal.setErrorMessage("Could not login with user ["+args[1]+"]");
						return(retVal);
					}
				} else if (args.length == 4 && "openScript".equals(args[0])) {
					int scriptID = 0;
					try {
						// A non-numeric ID is only logged and leaves scriptID at 0, which the
						// check below turns into the usage message.
						scriptID = Integer.parseInt(args[3]);
					} catch (NumberFormatException e) {
						Log.error(e);
					}
					
					if (scriptID > 0) {
						dataAccess = new DataAccess(Config.get("access.ip", ""), Config.get("access.port", 0), null, null, null, false);
						if (CommonServiceUtils.loadInitialData(dataAccess, args[1], args[2], false, true, false)) {
							return(openScript(dataAccess, scriptID));
						} else {
							OpenScriptReturn retVal = new OpenScriptReturn();
							retVal.setSuccess(false);
							retVal.setErrorMessage("Could not login with user ["+args[1]+"]");
							return(retVal);
						}
					} else {
						printUsage();
					}
				} else {
					printUsage();
				}
			} else {
				printUsage();
			}
		} finally {
			if (dataAccess != null) {
				// This also runs when login fails, releasing the connection opened for the
				// attempt.
				dataAccess.shutdown();
			}
		}
		return(null);
	}
	
	private static void printUsage() {
		// Usage goes through Log.error, not standard output.
		Log.error("Usage: ScriptAPI [listScripts|openScript] [username] [password] [scriptID]");
		Log.error("examples: ScriptAPI listScripts [username] [password]");
		Log.error("          ScriptAPI openScript [username] [password] [scriptID]");
	}
}
