/*
 * Uploads a BREW application from a temp folder and checks that it is listed, counted, downloaded
 * byte for byte, deleted, and that the device resets. Checks which file sets an upload refuses.
 * Checks that SMS texts sent to StandIn.MCD appear at the end of its screen text.
 */
package com.mc.test.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mc.api.device.helper.TextHelper;
import com.mc.test.common.exception.BREWApplicationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

import stubs.OnDevice;
import stubs.StandIn;

/** BREW applications and SMS on device 247. */
public class BrewAndSmsTest extends OnDevice {
	private static final int MCD = StandIn.MCD;

	/**
	 * Each file holds "contents of" plus its own name, so every file differs and a download can be
	 * compared byte for byte.
	 */
	private static File application(String... files) throws IOException {
		File folder = Files.createTempDirectory("brew").toFile();
		for (String name : files) {
			Files.write(new File(folder, name).toPath(), ("contents of " + name).getBytes("UTF-8"));
		}
		return folder;
	}

	@Test
	public void anApplicationIsUploadedListedDownloadedAndDeleted() throws Exception {
		File folder = application("Game.mod", "Game.mif", "Game.sig");
		assertTrue(DeviceAPI.uploadBREWApplication(MCD, "Game", folder.getPath()));
		assertEquals("Game", DeviceAPI.viewBREWApplication(MCD).trim());
		// The statistics string doubles as the failure message.
		assertTrue(DeviceAPI.viewBREWMemoryStatistics(MCD), DeviceAPI.viewBREWMemoryStatistics(MCD).startsWith("Applications: 1"));

		File copy = Files.createTempDirectory("download").toFile();
		assertTrue(DeviceAPI.downloadBREWApplication(MCD, "Game", copy.getPath()));
		for (String name : new String[] {"Game.mod", "Game.mif", "Game.sig"}) {
			assertArrayEquals(Files.readAllBytes(new File(folder, name).toPath()), Files.readAllBytes(new File(copy, name).toPath()));
		}
		assertTrue(DeviceAPI.deleteBREWApplication(MCD, "Game"));
		assertFalse(DeviceAPI.viewBREWApplication(MCD).contains("Game"));
		assertTrue(DeviceAPI.resetBREWDevice(MCD));
	}

	@Test
	public void anUploadNeedsItsModMifAndOneSigFile() throws Exception {
		// Each case breaks one rule: a MIF named for another application, two SIG files, no SIG
		// file, or no MOD file.
		refused("MIF file with the given application name", "Game.mod", "Other.mif", "Game.sig");
		refused("More than one SIG file", "Game.mod", "Game.mif", "Game.sig", "Extra.sig");
		refused("SIG file not found", "Game.mod", "Game.mif");
		refused("MOD file was not found", "Game.mif", "Game.sig");
	}

	private static void refused(String reason, String... files) throws IOException {
		try {
			DeviceAPI.uploadBREWApplication(MCD, "Game", application(files).getPath());
			// fail throws an AssertionError, which the catch below does not take, so an upload
			// that goes through fails the test.
			fail("uploaded without " + reason);
		} catch (BREWApplicationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(reason));
		}
	}

	@Test
	public void smsTextsShowOnTheScreen() {
		DeviceAPI.sendSMS(MCD, "Meet at noon");
		// The integer form sends a stored message. Its text appears as the second SMS line, after
		// the first, in the order the messages were sent.
		DeviceAPI.sendSMS(MCD, 1);
		assertTrue(DeviceAPI.extractText(MCD, (TextHelper)null).endsWith("\nSMS: Meet at noon\nSMS: Your code is 4711"));
	}
}
