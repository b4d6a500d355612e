/*
 * Uses legacy key, image and text resources, named by library path, through DeviceAPI on
 * StandIn.MCD. Key resources type into the screen, while image and text resources are waited for
 * and used for extraction. One test switches a flag in the customer row on, re-initializes
 * StaticCustomerModel, then restores both.
 */
package com.mc.test.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mc.api.common.GlobalContext;
import com.mc.api.device.helper.TextHelper;
import com.mc.common.util.product.StaticCustomerModel;
import com.mc.obmodel.DataAccess;

import org.junit.Test;

import stubs.OnDevice;
import stubs.StandIn;

/** Key, image and text resources, most of the library "Phone", used through DeviceAPI on device 247. */
public class LegacyResourcesTest extends OnDevice {
	private static final int MCD = StandIn.MCD;

	@Test
	public void keyResourcesSendTheirKeys() throws Exception {
		// Executing the key resource types "12" and returns "Success". Sending it again and then
		// "Keys/Dial 3" appends "12" and "3", which gives "12123".
		assertEquals("Success", DeviceAPI.executeLegacyAction(MCD, "Phone/Keys/Dial 12"));
		DeviceAPI.sendKeys(MCD, "Phone/Keys/Dial 12");
		DeviceAPI.sendKeys(MCD, "Keys/Dial 3");
		assertEquals("Menu\nMessages\nCalculator12123", DeviceAPI.extractText(MCD, (TextHelper)null));
		// An unknown resource reports "Failure" instead of throwing.
		assertEquals("Failure", DeviceAPI.executeLegacyAction(MCD, "Phone/Keys/Missing"));
	}

	@Test
	public void imageAndTextResourcesAreWaitedFor() {
		assertTrue(DeviceAPI.waitForImage(MCD, "Phone/Screens/Menu title", 2));
		assertTrue(DeviceAPI.waitForText(MCD, "Phone/Screens/Calculator shown", 2));
		assertTrue(DeviceAPI.waitForStateLegacy(MCD, "Phone/Screens/Menu title", 2));
		assertTrue(DeviceAPI.waitForStateLegacy(MCD, "Phone/Screens/Calculator shown", 2));
		assertEquals("Menu\nMessages\nCalculator", DeviceAPI.extractText(MCD, "Phone/Screens/Calculator shown"));

		DeviceAPI.sendSMS(MCD, "hello");
		// Touching the SMS line changes the screen, so the Menu and Calculator resources no longer
		// match. A missing resource also returns false.
		DeviceAPI.findTextAndTouch(MCD, "SMS: hello", 1, null);
		assertFalse(DeviceAPI.waitForImage(MCD, "Phone/Screens/Menu title", 1));
		assertFalse(DeviceAPI.waitForStateLegacy(MCD, "Phone/Screens/Calculator shown", 1));
		assertFalse(DeviceAPI.waitForStateLegacy(MCD, "Phone/Screens/Missing", 1));
	}

	@Test
	public void withTheOcrEngineTextResourcesKeepTheirColours() {
		DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();
		// The flag is set and the model re-initialized so that extraction runs with the flag on.
		// The finally block restores false and re-initializes for other tests.
		dataAccess.getCustomer().getRow().put("abbyyAvailable", "true");
		StaticCustomerModel.initialize(dataAccess);
		try {
			assertEquals("Menu\nMessages\nCalculator", DeviceAPI.extractText(MCD, "Phone/Screens/Black text"));
			assertEquals("Menu\nMessages\nCalculator", DeviceAPI.extractText(MCD, "Phone/Screens/Text on white"));
		} finally {
			dataAccess.getCustomer().getRow().put("abbyyAvailable", "false");
			StaticCustomerModel.initialize(dataAccess);
		}
	}
}
