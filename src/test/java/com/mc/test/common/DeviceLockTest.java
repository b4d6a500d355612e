/*
 * Checks, after one StandIn login, how DeviceAPI connects, locks and unlocks devices and reports
 * their status, owners and details. A second DataAccess session lets one test see a device locked
 * by another user. One test switches the licence flag on StandIn off and back on. Another shuts
 * the API down and initializes it again with StandIn.MCD, so later tests still find the session
 * and that device locked.
 */
package com.mc.test.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mc.api.common.GlobalContext;
import com.mc.common.LicenseCheckException;
import com.mc.common.services.utils.CommonServiceUtils;
import com.mc.netobjects.DeviceCommand;
import com.mc.netobjects.DeviceCommandResponse;
import com.mc.obmodel.DataAccess;
import com.mc.obmodel.Device;
import com.mc.test.common.exception.DeviceNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIn;

/** Logging in, locking and the device information, through DeviceAPI. */
public class DeviceLockTest {
	@BeforeClass
	public static void logIn() throws Exception {
		StandIn.login();
	}

	@Test
	public void initializeFetchesTheDevicesAndLocksTheGivenOnes() throws Exception {
		// Five devices come from the data access, and the login has already locked StandIn.MCD.
		assertEquals(5, GlobalContext.getGlobalContext().getDataAccess().getTrackingObjects(Device.class).length);
		assertTrue(com.mc.api.device.Device.get(StandIn.MCD).isLocked());
		assertTrue(DeviceAPI.getIsConnectedWithAccessServer());
	}

	@Test
	public void shutdownEndsTheSessionAndALaterLoginGoesOn() throws Exception {
		DeviceAPI.shutdown();
		assertFalse(DeviceAPI.getIsConnectedWithAccessServer());
		// The api.overrideSession property is set before initialize runs again, which reconnects
		// and relocks StandIn.MCD.
		System.setProperty("api.overrideSession", "false");
		DeviceAPI.initialize(true, "tests", new int[] {StandIn.MCD});
		assertTrue(DeviceAPI.getIsConnectedWithAccessServer());
		assertEquals(DeviceAPI.DEVICE_IN_USE, DeviceAPI.getDeviceStatus(StandIn.MCD));
	}

	@Test
	public void lockingAndTheLockStatus() throws Exception {
		// Device 663 starts available to this user. Both lock paths, tryLockDevice and
		// PrimaryLock.lock, record this user with owner id 1, and both unlocks make the device
		// available again.
		assertTrue(DeviceAPI.tryLockDevice(663));
		assertEquals(DeviceAPI.DEVICE_IN_USE, DeviceAPI.getDeviceStatus(663));
		assertEquals(StandIn.USER, DeviceAPI.PrimaryLock.getOwnerName(663));
		assertEquals(1, DeviceAPI.PrimaryLock.getOwnerID(663));
		DeviceAPI.unlockDevice(663);
		assertEquals(DeviceAPI.DEVICE_AVAILABLE, DeviceAPI.getDeviceStatus(663));
		DeviceAPI.PrimaryLock.lock(663, false, null);
		assertEquals(StandIn.USER, DeviceAPI.PrimaryLock.getOwnerName(663));
		DeviceAPI.PrimaryLock.unlock(663);
		assertEquals(DeviceAPI.DEVICE_AVAILABLE, DeviceAPI.getDeviceStatus(663));
		// The offline device 500 and the being-cleaned device 501 report their status and refuse a
		// lock by returning false, without throwing.
		assertEquals(DeviceAPI.DEVICE_OFFLINE, DeviceAPI.getDeviceStatus(500));
		assertFalse(DeviceAPI.tryLockDevice(500));
		assertEquals(DeviceAPI.DEVICE_BEING_CLEANED, DeviceAPI.getDeviceStatus(501));
		assertFalse(DeviceAPI.tryLockDevice(501));
	}

	@Test
	public void aDeviceLockedByAnotherSessionIsInUse() throws Exception {
		DataAccess other = new DataAccess("127.0.0.1", StandIn.start().getPort(), null, null, null, false);
		// A second user logs in on StandIn's port in a separate session and sends a PRIMARY lock
		// command for device 2357.
		assertTrue(CommonServiceUtils.loadInitialData(other, "lead@acme.example", "lead-pass", false, false, false));
		DeviceCommand lock = new DeviceCommand("lock", "PRIMARY");
		lock.setMcd(2357);
		try {
			assertTrue(DeviceCommandResponse.factory(lock.sendSync(other.getDataNetwork(), 10)).getSuccess());
			assertEquals(DeviceAPI.DEVICE_IN_USE, DeviceAPI.getDeviceStatus(2357));
			// While the other session holds the device, it reads as in use, tryLockDevice returns
			// false, and the owner is that second user with id 2. The lock queue then holds one
			// entry.
			assertFalse(DeviceAPI.tryLockDevice(2357));
			assertEquals("lead@acme.example", DeviceAPI.PrimaryLock.getOwnerName(2357));
			assertEquals(2, DeviceAPI.PrimaryLock.getOwnerID(2357));
			assertEquals(1, DeviceAPI.PrimaryLock.getQueueSize(2357));
		} finally {
			// The finally block unlocks the device through the same session and shuts that session
			// down, so 2357 is free for other tests.
			DeviceCommand unlock = new DeviceCommand("unlock", false, false);
			unlock.setMcd(2357);
			unlock.sendSync(other.getDataNetwork(), 10);
			other.shutdown();
		}
	}

	@Test
	public void theLicenceCheckAndUnknownDevicesAreRefused() throws Exception {
		// With licensing off, a lock attempt throws LicenseCheckException. The finally block
		// switches licensing back on whatever happens.
		StandIn.start().setLicensed(false);
		try {
			DeviceAPI.tryLockDevice(663);
			fail("locked without a licence");
		} catch (LicenseCheckException e) {
			assertEquals("License check failed.", e.getMessage());
		} finally {
			StandIn.start().setLicensed(true);
		}
		try {
			// An id that matches no device throws DeviceNotFoundException, and its message
			// includes the id.
			DeviceAPI.tryLockDevice(9999);
			fail("locked an unknown device");
		} catch (DeviceNotFoundException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("9999"));
		}
	}

	@Test
	public void deviceInfoComesFromTheDeviceItsTypeAndEnsemble() {
		assertEquals("Flip 247", DeviceAPI.DeviceInfo.getName(StandIn.MCD));
		assertEquals("555-0247", DeviceAPI.DeviceInfo.getPhoneNumber(StandIn.MCD));
		assertEquals("Carrier One", DeviceAPI.DeviceInfo.getCarrier(StandIn.MCD));
		assertEquals("Lab A, rack 2", DeviceAPI.DeviceInfo.getLocation(StandIn.MCD));
		assertEquals("ensemble-a.lab", DeviceAPI.DeviceInfo.getHostname(StandIn.MCD));
		// The status text names this user because this session holds the lock on StandIn.MCD.
		assertEquals("In use by " + StandIn.USER, DeviceAPI.DeviceInfo.getStatus(StandIn.MCD));
		assertEquals(176, DeviceAPI.DeviceInfo.getScreenWidth(StandIn.MCD));
		assertEquals(220, DeviceAPI.DeviceInfo.getScreenHeight(StandIn.MCD));
		assertEquals("8A0F2471", DeviceAPI.DeviceInfo.getESNHex(StandIn.MCD));
		assertEquals("356938035643809", DeviceAPI.DeviceInfo.getIMEI(StandIn.MCD));
	}
}
