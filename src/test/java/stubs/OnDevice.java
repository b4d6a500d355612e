package stubs;

import com.mc.test.common.DeviceAPI;

import org.junit.Before;
import org.junit.BeforeClass;

/** Base of the tests that drive device 247 through the shared login: each starts from the device's first screen. */
public abstract class OnDevice {
	@BeforeClass
	public static void logIn() throws Exception {
		StandIn.login();
	}

	@Before
	public void resetScreen() {
		DeviceAPI.resetBREWDevice(StandIn.MCD);
	}
}
