/*
 * Exercises DeviceAPI's screen calls on StandIn.MCD: sending keys, touching found text, snapshots
 * and PNG files, extracting text by colour, waits and watches for text and images, and image
 * regions. Tests read the screen through screen() or compare pixel arrays that pixels() builds
 * from a snapshot. A touch changes the screen to the line touched, such as "Messages\n", and later
 * assertions check that.
 */
package com.mc.test.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mc.api.device.helper.ImageHelper;
import com.mc.api.device.helper.KeyMode;
import com.mc.api.device.helper.TextAdjustContrastHelper;
import com.mc.api.device.helper.TextBackgroundHelper;
import com.mc.api.device.helper.TextBlackWhiteHelper;
import com.mc.api.device.helper.TextForegroundHelper;
import com.mc.api.device.helper.TextHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import stubs.OnDevice;
import stubs.StandIn;

/** Keys, touches, snapshots, text and images on device 247, whose screen starts as Menu / Messages / Calculator. */
public class DeviceScreenTest extends OnDevice {
	private static final int MCD = StandIn.MCD;
	private static final String SCREEN = "Menu\nMessages\nCalculator";

	private static String screen() {
		return DeviceAPI.extractText(MCD, (TextHelper)null);
	}

	@Test
	public void keysInEveryFormReachTheScreen() {
		// Each of three overloads appends one digit: the mode as a lowercase string with no
		// helper, as KeyMode with a helper that holds keys for 100 and waits 50, and as an
		// uppercase string with the same times passed directly. Together they give SCREEN + "123".
		DeviceAPI.sendKeys(MCD, "1", "numeric", (KeysHelper)null);
		KeysHelper helper = new KeysHelper();
		helper.setHoldTime(100);
		helper.setDelayTime(50);
		DeviceAPI.sendKeys(MCD, "2", KeyMode.NUMERIC, helper);
		DeviceAPI.sendKeys(MCD, "3", "NUMERIC", 100, 50);
		assertEquals(SCREEN + "123", screen());
	}

	@Test
	public void aTouchWithAnOffsetOpensTheLineAboveTheText() {
		// Before any text has been found on device 663, its last found X is -2.
		assertEquals(-2, DeviceAPI.getLastFoundX(663));
		// The offset moves the touch 16 above the found text, so touching "Calculator" opens the
		// line above it. Removing the helper in finally keeps the offset out of other tests.
		KeysHelperAPI.getKeysHelper(MCD).setTouchYOffset(16, KeysHelper.UP);
		try {
			assertTrue(DeviceAPI.findTextAndTouch(MCD, "Calculator", 1, null));
		} finally {
			KeysHelperAPI.removeKeysHelper(MCD);
		}
		assertEquals("Messages\n", screen());
		// The last found Y stays that of "Calculator" itself, not that of the shifted touch point.
		assertEquals(44, DeviceAPI.getLastFoundY(MCD));
		assertTrue(DeviceAPI.getLastFoundX(MCD) > 4);
	}

	@Test
	public void snapshotsAndSavedPictures() throws Exception {
		BufferedImage snapshot = DeviceAPI.getSnapshot(MCD);
		assertEquals(176, snapshot.getWidth());
		assertEquals(220, DeviceAPI.getCurrentImageHeight(MCD));
		assertEquals(176, DeviceAPI.getCurrentImageWidth(MCD));
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(DeviceAPI.getCurrentImageInPNG(MCD)));
		// The PNG bytes decode to the same pixel as the snapshot at (10, 10).
		assertEquals(snapshot.getRGB(10, 10), png.getRGB(10, 10));

		File file = new File(Files.createTempDirectory("shots").toFile(), "screen");
		DeviceAPI.saveSnapshotToPNG(MCD, file.getPath());
		// saveSnapshotToPNG appends ".png" to the path. getImageData returns rows first, so its
		// length is the height of 220 and its row 8 matches the snapshot's row 8.
		int[][] data = DeviceAPI.getImageData(file.getPath() + ".png");
		assertEquals(220, data.length);
		assertArrayEquals(pixels(snapshot, 0, 0, 176, 220)[8], data[8]);
		try {
			// An empty path throws IOException and leaves no ".png" file in the working directory.
			DeviceAPI.saveSnapshotToPNG(MCD, "");
			fail("saved without a file path");
		} catch (IOException e) {
			assertFalse(new File(".png").exists());
		}
	}

	@Test
	public void textIsExtractedWhenItsColoursMatch() {
		assertEquals(SCREEN, DeviceAPI.extractText(MCD, new TextForegroundHelper(Color.BLACK, 0)));
		assertEquals(SCREEN, DeviceAPI.extractText(MCD, new TextBackgroundHelper(Color.WHITE, 0)));
		assertEquals(SCREEN, DeviceAPI.extractText(MCD, new TextAdjustContrastHelper(Color.RED, 0)));
		assertEquals(SCREEN, DeviceAPI.extractText(MCD, new TextBlackWhiteHelper(Color.RED, -22)));
		// With a tolerance of 16, the near-black 0x101010 matches the black text. Without the
		// tolerance argument it matches nothing.
		assertEquals(SCREEN, DeviceAPI.extractTextInForegroundColor(MCD, 0x101010, 16));
		assertEquals("", DeviceAPI.extractTextInForegroundColor(MCD, 0x101010));
		assertEquals(SCREEN, DeviceAPI.extractTextOnBackgroundColor(MCD, 0xFFFFFF));
		// Black with a tolerance of 20 does not match the white background, so nothing is
		// extracted.
		assertEquals("", DeviceAPI.extractTextOnBackgroundColor(MCD, 0x000000, 20));
	}

	@Test
	public void textIsWaitedForAndWatched() {
		assertTrue(DeviceAPI.waitForText(MCD, "Messages", 1, null));
		long start = System.currentTimeMillis();
		assertFalse(DeviceAPI.waitForText(MCD, "Settings", 1, null));
		// A failed wait returns only after the whole timeout, so a timeout of 1 is at least one
		// second here.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertTrue(DeviceAPI.waitForTextInForegroundColor(MCD, 0x000000, "Menu", 1));
		assertFalse(DeviceAPI.waitForTextInForegroundColor(MCD, 0xFF0000, "Menu", 1));
		assertTrue(DeviceAPI.waitForTextOnBackgroundColor(MCD, 0xFFFFFF, "Menu", 1));
		int menu = DeviceAPI.uploadWatchTextInForegroundColor(MCD, 0x000000, "Menu");
		int settings = DeviceAPI.uploadWatchTextOnBackgroundColor(MCD, 0xFFFFFF, "Settings");
		// startWatch returns the id of the watch that matched, here the Menu watch even though the
		// Settings watch is listed first. It returns 0 when no watch matches within the timeout.
		assertEquals(menu, DeviceAPI.startWatch(MCD, new int[] {settings, menu}, 1));
		assertEquals(0, DeviceAPI.startWatch(MCD, new int[] {settings}, 1));
	}

	@Test
	public void piecesOfTheScreenAreFound() throws Exception {
		BufferedImage snapshot = DeviceAPI.getSnapshot(MCD);
		int[][] corner = pixels(snapshot, 0, 0, 40, 20);
		int[][] messages = pixels(snapshot, 2, 20, 50, 16);
		// Without a region only the corner piece is found. The Messages piece at (2, 20) needs the
		// ImageDataHelper whose region spans the whole 176 by 220 screen.
		assertTrue(DeviceAPI.waitForImage(MCD, corner, 1));
		assertFalse(DeviceAPI.waitForImage(MCD, messages, 1));
		ImageHelper wholeScreen = new com.mc.api.device.helper.ImageDataHelper(snapshot);
		wholeScreen.setRegion(0, 0, 176, 220);
		assertTrue(DeviceAPI.waitForImage(MCD, messages, 1, wholeScreen));
		// An all-black 30 by 10 image is not found on the screen.
		assertFalse(DeviceAPI.waitForImage(MCD, pixels(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), 0, 0, 30, 10), 0, 0, 176, 220, false, 1));
		try {
			// A region 60 wide is larger than the 50-wide reference image and is rejected.
			DeviceAPI.uploadWatchImage(MCD, messages, 0, 0, 60, 16, false);
			fail("a region larger than the image was taken");
		} catch (RuntimeException e) {
			assertEquals("Invalid region (X, Y, width, height).", e.getMessage());
		}

		File file = File.createTempFile("messages", ".png");
		ImageIO.write(snapshot.getSubimage(2, 20, 50, 16), "png", file);
		assertTrue(DeviceAPI.waitImage(MCD, file.getPath(), 1));
		int watch = DeviceAPI.uploadWatchImage(MCD, corner);
		assertEquals(watch, DeviceAPI.startWatch(MCD, new int[] {watch}, 1));
		// findImageAndTouch returns 1 on a match and touches it, which opens the Messages line.
		assertEquals(1, DeviceAPI.findImageAndTouch(MCD, file.getPath()));
		assertEquals("Messages\n", screen());
	}

	@Test
	public void aRegionSelectsAPartOfTheReferenceImage() {
		int[][] snapshot = pixels(DeviceAPI.getSnapshot(MCD), 0, 0, 176, 220);
		// The region 0, 36, 100, 16 of the full reference snapshot covers the Calculator line, and
		// it matches with either flag while the screen is unchanged.
		assertTrue(DeviceAPI.waitForImage(MCD, snapshot, 0, 36, 100, 16, true, 1));
		assertTrue(DeviceAPI.waitForImage(MCD, snapshot, 0, 36, 100, 16, false, 1));
		assertTrue(DeviceAPI.findTextAndTouch(MCD, "Calculator", 1, null));
		assertEquals("Calculator\n", screen());
		// After the touch, Calculator is the top line. With false the region is still found, at Y
		// 12, but with true it no longer matches once the line has moved.
		assertTrue(DeviceAPI.waitForImage(MCD, snapshot, 0, 36, 100, 16, false, 1));
		assertEquals(12, DeviceAPI.getLastFoundY(MCD));
		assertFalse(DeviceAPI.waitForImage(MCD, snapshot, 0, 36, 100, 16, true, 1));
		int watch = DeviceAPI.uploadWatchImage(MCD, snapshot, 0, 36, 100, 16, false);
		assertEquals(watch, DeviceAPI.startWatch(MCD, new int[] {watch}, 1));
	}

	private static int[][] pixels(BufferedImage image, int x, int y, int width, int height) {
		// Copies the ARGB values of the width-by-height area starting at (x, y) into a
		// [height][width] array, rows first, which is the shape getImageData returns.
		int[][] data = new int[height][width];
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				data[row][column] = image.getRGB(x + column, y + row);
			}
		}
		return data;
	}
}
