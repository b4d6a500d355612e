/*
 * Converts an audio file to 8 kHz, 16-bit, signed, little-endian mono PCM and stores it as an
 * AudioHeader row for a device through the data access. uploadAudio reads the file, passes the
 * stream to convert, Base64-encodes the raw bytes into the row, and returns the id of the first
 * stored object.
 */
package com.mc.common.audio.util;

import com.mc.obmodel.DataAccess;
import com.mc.obmodel.DataObject;
import com.mc.obmodel.Device;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioUtil {

	private static final AudioFormat s_targetFormat = new AudioFormat(8000f, 16, 1, true, false);

	/** Stores the WAV file as 8 kHz 16-bit mono PCM for the device; returns the new audio header id. */
	public static int uploadAudio(File file, DataAccess dataAccess, Device device) throws IOException {
		byte[] pcm;
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
			pcm = convert(in).readAllBytes();
		} catch (UnsupportedAudioFileException | IllegalArgumentException e) {
			// Unsupported files and conversions the sound system rejects both become IOException,
			// so callers handle one failure type.
			throw new IOException("Cannot read audio file " + file + ": " + e.getMessage(), e);
		}

		HashMap<String,String> row = new HashMap<>();
		row.put("class", "AudioHeader");
		row.put("deviceID", Integer.toString(device.getID()));
		row.put("name", file.getName());
		row.put("format", "PCM8K16M");
		row.put("data", Base64.getEncoder().encodeToString(pcm));
		List<DataObject> stored = dataAccess.store(List.of(row));
		// An empty result from store counts as failure; otherwise only the first object's id is
		// returned.
		if (stored.isEmpty()) {
			throw new IOException("Audio file " + file.getName() + " was not stored");
		}
		return stored.get(0).getID();
	}

	private static AudioInputStream convert(AudioInputStream in) {
		AudioFormat source = in.getFormat();
		if (AudioSystem.isConversionSupported(s_targetFormat, source)) {
			return AudioSystem.getAudioInputStream(s_targetFormat, in);
		}
		// With no direct conversion, the stream first goes to 16-bit signed little-endian PCM at
		// the source rate and channel count, and then to the target format; if that second step is
		// unsupported it still throws.
		AudioFormat pcm16 = new AudioFormat(source.getSampleRate(), 16, source.getChannels(), true, false);
		return AudioSystem.getAudioInputStream(s_targetFormat, AudioSystem.getAudioInputStream(pcm16, in));
	}
}
