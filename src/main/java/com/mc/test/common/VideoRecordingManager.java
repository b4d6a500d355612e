/*
 * Records a device's screen as a motion-JPEG AVI and, optionally, its audio as a WAV file.
 * startRecordingVideo attaches listeners: images are JPEG-encoded into m_frames on a fixed frame
 * clock, and audio buffers are appended to m_pcm. stopRecordingVideo sets the stopped flag, which
 * drops later data, and detaches the listeners. dumpVideoToFile then writes what was collected.
 */
package com.mc.test.common;

import com.mc.api.device.Device;
import com.mc.api.device.callback.DeviceAudioListener;
import com.mc.api.device.callback.DeviceImageListener;
import com.mc.common.Log;
import com.mc.common.ensemble.DeviceIF;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class VideoRecordingManager {

	private final DeviceIF m_deviceIF;
	private final String m_fileName;
	private final int m_frameRate;
	private final boolean m_audio;
	private final String m_mediaFormat;
	/**
	 * One JPEG byte array per frame slot; padded slots reuse the same array.
	 */
	private final List<byte[]> m_frames = new ArrayList<>();
	private final ByteArrayOutputStream m_pcm = new ByteArrayOutputStream();
	private final DeviceImageListener m_imageListener = (device, image, index, secondary) -> addFrame(image);
	private final DeviceAudioListener m_audioListener = (device, pcm) -> addAudio(pcm);
	private Device m_device;
	private long m_startNanos;
	private int m_width;
	private int m_height;
	private boolean m_stopped;

	public VideoRecordingManager(DeviceIF deviceIF, String fileName, int frameRate, boolean isAudioRequired, String mediaFormat) {
		m_deviceIF = deviceIF;
		m_fileName = fileName;
		// Clamped to at least 1, so the per-frame and slot divisions stay defined.
		m_frameRate = Math.max(1, frameRate);
		m_audio = isAudioRequired;
		// Null or empty gives "avi"; only the extension depends on it, because the content is
		// always AVI.
		m_mediaFormat = mediaFormat == null || mediaFormat.isEmpty() ? "avi" : mediaFormat;
	}

	public void startRecordingVideo() {
		try {
			// Failures are only logged; m_device then stays null, and stop skips listener removal.
			m_device = Device.get(m_deviceIF.getDevice().getJumperPosition());
			m_device.addImageListener(m_imageListener);
			if (m_audio) {
				m_device.addAudioListener(m_audioListener);
			}
		} catch (Exception e) {
			Log.error(e);
		}
	}

	public synchronized boolean isVideoStopped() {
		return m_stopped;
	}

	public void stopRecordingVideo() {
		synchronized (this) {
			// Set before detaching, so frames or audio that arrive meanwhile are dropped.
			m_stopped = true;
		}
		if (m_device != null) {
			try {
				m_device.removeImageListener(m_imageListener);
				if (m_audio) {
					m_device.removeAudioListener(m_audioListener);
				}
			} catch (RuntimeException e) {
				Log.error(e);
			}
		}
	}

	public synchronized void dumpVideoToFile() {
		try {
			writeAvi(new File(m_fileName + "." + m_mediaFormat));
			if (m_audio) {
				byte[] pcm = m_pcm.toByteArray();
				// Bytes are written as 8 kHz, 16-bit, mono, signed little-endian; 16000 bytes give
				// 8000 frames, one second.
				AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
				AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2);
				AudioSystem.write(in, AudioFileFormat.Type.WAVE, new File(m_fileName + ".wav"));
			}
		} catch (IOException e) {
			Log.error(e);
		}
	}

	/** Keeps one frame per 1/frameRate s since the first: a slot that no frame reached repeats the one before. */
	private synchronized void addFrame(RenderedImage image) {
		long now = System.nanoTime();
		if (m_frames.isEmpty()) {
			m_startNanos = now;
			m_width = image.getWidth();
			m_height = image.getHeight();
		}
		// At 10 fps, a frame 350 ms after the first falls in slot 3.
		long slot = (now - m_startNanos) * m_frameRate / 1000000000L;
		// A slot that is already filled keeps its first frame.
		if (m_stopped || m_frames.size() > slot) {
			return;
		}
		// JPEG takes no alpha: draw the frame on an RGB canvas of the first frame's size
		BufferedImage rgb = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawRenderedImage(image, new AffineTransform());
		g.dispose();
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpg", jpeg);
			// With one frame stored and slot 3, copies of the last frame fill slots 1 and 2.
			while (m_frames.size() < slot) {
				m_frames.add(m_frames.get(m_frames.size() - 1));
			}
			m_frames.add(jpeg.toByteArray());
		} catch (IOException e) {
			Log.error(e);
		}
	}

	private synchronized void addAudio(byte[] pcm) {
		if (!m_stopped && pcm != null) {
			m_pcm.write(pcm, 0, pcm.length);
		}
	}

	private void writeAvi(File file) throws IOException {
		int n = m_frames.size();
		// The movi size is 4 for its id plus, for each frame, an 8-byte header, the data and a pad
		// byte to even length.
		int movi = 4;
		int maxFrame = 0;
		for (byte[] f : m_frames) {
			movi += 8 + f.length + (f.length & 1);
			maxFrame = Math.max(maxFrame, f.length);
		}
		try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			// This size counts "AVI ", the 8+192-byte hdrl list, the movi list and 16 index bytes
			// per frame.
			chunk(o, "RIFF", 4 + 8 + 192 + 8 + movi + 8 + 16 * n);
			fourcc(o, "AVI ");
			// 192 = "hdrl" 4 + avih 8+56 + strl list 8+116.
			chunk(o, "LIST", 192);
			fourcc(o, "hdrl");
			chunk(o, "avih", 56);
			// Microseconds per frame come first: 25 fps gives 40000.
			ints(o, 1000000 / m_frameRate, maxFrame * m_frameRate, 0, 0x10, n, 0, 1, maxFrame, m_width, m_height, 0, 0, 0, 0);
			chunk(o, "LIST", 116);
			fourcc(o, "strl");
			chunk(o, "strh", 56);
			fourcc(o, "vids");
			fourcc(o, "MJPG");
			ints(o, 0, 0, 0, 1, m_frameRate, 0, n, maxFrame, -1, 0, 0, m_width | m_height << 16);
			chunk(o, "strf", 40);
			// 1 | 24 << 16 writes the two 16-bit little-endian values 1 and 24.
			ints(o, 40, m_width, m_height, 1 | 24 << 16);
			fourcc(o, "MJPG");
			ints(o, m_width * m_height * 3, 0, 0, 0, 0);
			chunk(o, "LIST", movi);
			fourcc(o, "movi");
			for (byte[] f : m_frames) {
				chunk(o, "00dc", f.length);
				o.write(f);
				// Pads odd-length frames, matching the sizes counted above.
				if ((f.length & 1) != 0) {
					o.write(0);
				}
			}
			chunk(o, "idx1", 16 * n);
			// Offsets count from the "movi" id, so the first chunk is at 4.
			int offset = 4;
			for (byte[] f : m_frames) {
				fourcc(o, "00dc");
				ints(o, 0x10, offset, f.length);
				offset += 8 + f.length + (f.length & 1);
			}
		}
	}

	private static void chunk(DataOutputStream o, String id, int size) throws IOException {
		fourcc(o, id);
		ints(o, size);
	}

	private static void fourcc(DataOutputStream o, String id) throws IOException {
		o.writeBytes(id);
	}

	private static void ints(DataOutputStream o, int... values) throws IOException {
		for (int v : values) {
			// DataOutputStream is big-endian; reversing gives the little-endian integers RIFF
			// needs.
			o.writeInt(Integer.reverseBytes(v));
		}
	}
}
