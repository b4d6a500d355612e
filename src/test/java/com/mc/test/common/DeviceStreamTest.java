/*
 * Locks device 663 for the whole class and unlocks it afterwards. Through DeviceAPI, the tests
 * drive hardware states, orientation and audio hardware, the image and audio listeners, audio
 * upload and playback, and video recording. Audio tests build their input with wav(), whose sample
 * count makes byte and frame counts predictable. Listener tests rely on sleeps, so their frame
 * counts are lower bounds rather than exact values.
 */
package com.mc.test.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mc.api.common.GlobalContext;
import com.mc.api.device.Device;
import com.mc.api.device.helper.HardwareHelper.HardwareCommand;
import com.mc.netobjects.DeviceCommand;
import com.mc.netobjects.DeviceCommandResponse;
import com.mc.test.common.exception.InvalidAudioListenerException;
import com.mc.test.common.exception.InvalidImageListenerException;
import com.mc.test.common.exception.InvalidSessionIDException;
import com.mc.test.common.exception.VideoIsStoppedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIn;

/** Hardware states, frame and audio streams, audio upload and video recording; device 663 is locked for them. */
public class DeviceStreamTest {
	private static final int MCD = 663;

	@BeforeClass
	public static void lock() throws Exception {
		StandIn.login();
		assertTrue(DeviceAPI.tryLockDevice(MCD));
	}

	@AfterClass
	public static void unlock() {
		DeviceAPI.unlockDevice(MCD);
	}

	/** A WAV of the given seconds of a tone, 8 kHz 16-bit mono: what the device plays back as it is. */
	private static File wav(double seconds) throws IOException {
		// Each 16-bit sample takes two bytes at 8000 samples a second, so 0.5 s gives 4000 samples
		// and 8000 bytes.
		byte[] pcm = new byte[(int)(8000 * seconds) * 2];
		for (int i = 0; i < pcm.length / 2; i++) {
			// This is a 440 Hz sine with a peak of 8000, well inside the short range.
			short sample = (short)(8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
			// The low byte comes first, to match the little-endian format (last argument false)
			// given to AudioFormat below.
			pcm[2 * i] = (byte)sample;
			pcm[2 * i + 1] = (byte)(sample >> 8);
		}
		File file = File.createTempFile("tone", ".wav");
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// The stream length is counted in frames, one for every two bytes of mono 16-bit audio.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	@Test
	public void hardwareStatesAreSetOnThePhone() throws Exception {
		Device device = Device.get(MCD);
		DeviceAPI.setPowerChargerState(MCD, true);
		DeviceAPI.setBatteryState(MCD, false);
		DeviceAPI.setFlipState(MCD, true);
		DeviceAPI.setDataCableState(MCD, true);
		DeviceAPI.setCameraLightState(MCD, true);
		// Each state set above reads back from the api Device.
		assertTrue(device.getHardwareState(HardwareCommand.CHARGER).getState());
		assertFalse(device.getHardwareState(HardwareCommand.BATTERY).getState());
		assertTrue(device.getHardwareState(HardwareCommand.FLIP).getState());
		assertTrue(device.getHardwareState(HardwareCommand.DATA_CABLE).getState());
		assertTrue(device.getHardwareState(HardwareCommand.CAMERA_LIGHT).getState());
		assertTrue(DeviceAPI.getBacklightOn(MCD));
		// Resetting clears the charger state again.
		DeviceAPI.resetBREWDevice(MCD);
		assertFalse(device.getHardwareState(HardwareCommand.CHARGER).getState());

		// Setting the orientation on 663 returns -1, while on 2357, once locked here, it returns
		// 0. The finally unlock frees 2357 for other tests.
		assertEquals(-1, DeviceAPI.setDeviceOrientation(MCD, DeviceAPI.RIGHT));
		assertTrue(DeviceAPI.tryLockDevice(2357));
		try {
			assertEquals(0, DeviceAPI.setDeviceOrientation(2357, DeviceAPI.LEFT));
		} finally {
			DeviceAPI.unlockDevice(2357);
		}
		DeviceCommand audio = new DeviceCommand("getHardware", "AUDIO");
		// The obmodel device with id 102 is asked directly, through the ensemble's device
		// interface, for its AUDIO hardware state. It reports false before setAudioBufferTime and
		// true after.
		com.mc.obmodel.Device phone = GlobalContext.getGlobalContext().getDataAccess().findObject(com.mc.obmodel.Device.class, 102);
		assertEquals(false, DeviceCommandResponse.factory(audio.sendSync(GlobalContext.getGlobalContext().getEnsembleManager().getDeviceInterface(phone), 10)).getResult());
		DeviceAPI.setAudioBufferTime(MCD, 300);
		audio = new DeviceCommand("getHardware", "AUDIO");
		assertEquals(true, DeviceCommandResponse.factory(audio.sendSync(GlobalContext.getGlobalContext().getEnsembleManager().getDeviceInterface(phone), 10)).getResult());
	}

	@Test
	public void framesShowTheScreenUntilTheListenerIsRemoved() throws Exception {
		AtomicReference<int[][]> frame = new AtomicReference<>();
		AtomicInteger frames = new AtomicInteger();
		// The listener keeps only the latest frame and a running count. The atomics let the lambda
		// update these shared values.
		IImageListener listener = (data, index) -> {
			frame.set(data);
			frames.incrementAndGet();
		};
		DeviceAPI.addImageListener(MCD, listener);
		Thread.sleep(700);
		DeviceAPI.removeImageListener(MCD, listener);
		// The pause after removal lets a frame already in flight arrive before the count is read.
		Thread.sleep(300);
		int received = frames.get();
		assertTrue(received >= 2);
		// The last frame equals the pixels of a snapshot saved now, so frames carry the full
		// screen image.
		assertArrayEquals(DeviceAPI.getImageData(save()), frame.get());
		Thread.sleep(500);
		// No frame arrives during the next 500 ms, which shows that removing the listener stopped
		// the stream.
		assertEquals(received, frames.get());
		try {
			DeviceAPI.addImageListener(MCD, null);
			fail("a null image listener was taken");
		} catch (InvalidImageListenerException e) {
			assertEquals("The Image Listener is invalid.", e.getMessage());
		}
	}

	private static String save() throws Exception {
		File file = new File(Files.createTempDirectory("frame").toFile(), "screen.png");
		DeviceAPI.saveSnapshotToPNG(MCD, file.getPath());
		return file.getPath();
	}

	@Test
	public void aPlayedUploadReachesTheAudioListener() throws Exception {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		IAudioListener listener = data -> received.write(data, 0, data.length);
		DeviceAPI.addAudioListener(MCD, listener);
		File tone = wav(0.5);
		int id = DeviceAPI.uploadAudio(MCD, tone.getPath());
		assertTrue(id > 0);
		// The first upload, by path, only checks for a positive id. The tone that is played is
		// uploaded again as a File.
		DeviceAPI.playAudio(MCD, DeviceAPI.uploadAudio(MCD, tone));
		Thread.sleep(500);
		DeviceAPI.removeAudioListener(MCD, listener);
		byte[] expected = Files.readAllBytes(tone.toPath());
		// With a 0.5 s tone the PCM data is 8000 bytes, so the last 8000 bytes of the file are
		// exactly the samples after the header. The listener must receive those bytes and nothing
		// more.
		assertArrayEquals(java.util.Arrays.copyOfRange(expected, expected.length - 8000, expected.length), received.toByteArray());
		try {
			DeviceAPI.addAudioListener(MCD, null);
			fail("a null audio listener was taken");
		} catch (InvalidAudioListenerException e) {
			assertEquals("The Audio Listener is invalid.", e.getMessage());
		}
	}

	@Test
	public void anAudioFileOverTenMegabytesIsRefused() throws Exception {
		File big = File.createTempFile("big", ".wav");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// setLength makes an 11 MB file (11,534,336 bytes) without writing any data, which is
			// over the limit named in the message.
			file.setLength(11L * 1024 * 1024);
		}
		try {
			DeviceAPI.uploadAudio(MCD, big.getPath());
			fail("a file over the limit was uploaded");
		} catch (IOException e) {
			assertEquals("Audio File Size exceeds 10 MB limit", e.getMessage());
		}
	}

	@Test
	public void aRecordedVideoHoldsTheFramesAndTheSound() throws Exception {
		File name = new File(Files.createTempDirectory("video").toFile(), "clip");
		int session = DeviceAPI.startVideo(MCD, name.getPath(), 5, true, "avi");
		DeviceAPI.playAudio(MCD, DeviceAPI.uploadAudio(MCD, wav(0.25)));
		Thread.sleep(1500);
		DeviceAPI.stopVideo(MCD, session);
		byte[] avi = Files.readAllBytes(new File(name.getPath() + ".avi").toPath());
		assertEquals("RIFF", new String(avi, 0, 4, "US-ASCII"));
		assertEquals("AVI ", new String(avi, 8, 4, "US-ASCII"));
		// Bytes 0 and 8 hold the RIFF and AVI tags, and offset 48 holds the total frame count of
		// the main AVI header. The range allows some slack around the 1.5 s recording.
		int totalFrames = ByteBuffer.wrap(avi, 48, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		assertTrue(totalFrames >= 3 && totalFrames <= 9);
		AudioInputStream sound = AudioSystem.getAudioInputStream(new File(name.getPath() + ".wav"));
		// The sound track is written as a separate WAV beside the AVI. Its 2000 frames are the
		// 0.25 s tone at 8000 samples a second, so it holds just the played audio.
		assertEquals(2000, sound.getFrameLength());
		try {
			// Stopping a session twice and stopping an unknown id throw different exceptions.
			DeviceAPI.stopVideo(MCD, session);
			fail("a video was stopped twice");
		} catch (VideoIsStoppedException e) {
			assertEquals("Video has already been stopped.", e.getMessage());
		}
		try {
			DeviceAPI.stopVideo(MCD, 9999);
			fail("an unknown video session was stopped");
		} catch (InvalidSessionIDException e) {
			assertEquals("Invalid session ID: 9999", e.getMessage());
		}
	}
}
