package com.mc.test.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mc.api.common.GlobalContext;
import com.mc.common.services.utils.CommonServiceUtils;
import com.mc.obmodel.DataAccess;
import com.mc.obmodel.TestResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import stubs.OnDevice;
import stubs.StandIn;

/** The user project "Calculator" (test code in com.acme_mobile) with its action Add and state Ready. */
public class ProjectsTest extends OnDevice {
	private static final int MCD = StandIn.MCD;

	@Before
	public void openProject() {
		DeviceAPI.initializeProject("Calculator");
	}

	@Test
	public void projectVariablesFlowIntoAnActionAndBackOut() throws Exception {
		// Calculator is expected to have ID 10; the commit test below sets the same project ID on
		// a result.
		assertEquals(10, DeviceAPI.getCurrentProject().getID());
		assertEquals(1, VariableHelperAPI.setProjectVariable("Variable1", "36"));
		// Add is expected to read Variable1 (36) and write 37 to Total, and to leave 36 typed
		// after the Calculator line on the screen.
		assertEquals(1, DeviceAPI.executeAction(MCD, "Add"));
		assertEquals("37", VariableHelperAPI.getProjectVariable("Total"));
		// The null is cast so that the call resolves to the TextHelper overload of extractText.
		assertEquals("Menu\nMessages\nCalculator36", DeviceAPI.extractText(MCD, (com.mc.api.device.helper.TextHelper)null));
		// An action can also be named by its full path below the project's package; this runs the
		// same Add.
		assertEquals(1, DeviceAPI.executeAction(MCD, "/com/acme_mobile/Calculator/actions/Add/Add"));
		// An unknown action name gives -1 instead of throwing.
		assertEquals(-1, DeviceAPI.executeAction(MCD, "Missing"));
	}

	@Test
	public void aDependentProjectKeepsItsOwnVariables() {
		assertEquals(1, VariableHelperAPI.setDependentProjectVariable("Streaming", "URL", "http://example.invalid/stream"));
		// The dependent project, ID 11, is fetched straight from the shared DataAccess. The value
		// is set on that project, while the current project's own URL stays empty.
		com.mc.obmodel.Project streaming = GlobalContext.getGlobalContext().getDataAccess().findObject(com.mc.obmodel.Project.class, 11);
		assertEquals("http://example.invalid/stream", VariableHelperAPI.getProjectVariable(streaming, "URL"));
		assertEquals("", VariableHelperAPI.getProjectVariable("URL"));
	}

	@Test
	public void waitForStateFindsTheStateOrTimesOut() throws Exception {
		// Ready is the state of the first screen. After Messages is touched the state no longer
		// holds, so the one-second wait must run to its end, and the elapsed time checks that.
		assertTrue(DeviceAPI.waitForState(MCD, "Ready", 2, null));
		DeviceAPI.findTextAndTouch(MCD, "Messages", 1, null);
		long start = System.currentTimeMillis();
		assertFalse(DeviceAPI.waitForState(MCD, "states/Ready", 1, null));
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void collectedResultsAreSavedWithTheirURL() throws Exception {
		DeviceAPI.startCollectingResults("Calculator session");
		VariableHelperAPI.setProjectVariable("Variable1", "5");
		DeviceAPI.executeAction(MCD, "Add");
		String url = VariableHelperAPI.saveAllResults(MCD);
		// The saved result's URL carries a numeric result ID and the user as user=1.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1/testcycles/result/\\d+\\?user=1"));
	}

	@Test(expected = IllegalStateException.class)
	public void aCommitThatTheServerDoesNotStoreFails() throws Exception {
		DataAccess dataAccess = new DataAccess("127.0.0.1", StandIn.start().getPort(), null, null, null, false);
		assertTrue(CommonServiceUtils.loadInitialData(dataAccess, StandIn.USER, StandIn.PASSWORD, false, false, false));
		// The row has only its class, so the server assigns the ID. The first stored object comes
		// back as a TestResult.
		TestResult result = (TestResult)dataAccess.store(List.of(new HashMap<>(Map.of("class", "TestResult")))).get(0);
		dataAccess.beginTransaction("Set Project");
		result.setProjectID(10);
		// shutdown comes before commit, so the "Set Project" change is committed on a DataAccess
		// that has already been shut down. The test expects that to fail with
		// IllegalStateException.
		dataAccess.shutdown();
		dataAccess.commit();
	}
}
