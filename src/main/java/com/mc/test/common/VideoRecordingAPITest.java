/*
 * Command-line harness that parses five arguments, initializes DeviceAPI, waits five seconds,
 * locks the device and starts a video recording, keeping its session ID. It then loops forever,
 * stopping that session and unlocking the device every 100 seconds, and prints any exception
 * before continuing.
 */
package com.mc.test.common;

public class VideoRecordingAPITest {
	public static void main(String[] args) {
		int mcdID = 663;
		String fileName = null;
		int frameRate = 0;
		boolean isAudioRequired = false;
		String mediaFormat = "avi";
		int sessionID = 0;

		try {
			// Fewer than five arguments prints usage and exits before the device is touched.
			if (args.length < 5) {
				displayUsage();
				return;
			}

			mcdID = Integer.parseInt(args[0]);
			fileName = args[1];
			frameRate = Integer.parseInt(args[2]);

			// Any value other than Y, in either case, leaves audio off.
			if (args[3].equalsIgnoreCase("Y")) {
				isAudioRequired = true;
			}

			mediaFormat = args[4];

			DeviceAPI.initialize();

			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			DeviceAPI.tryLockDevice(mcdID);
			sessionID = DeviceAPI.startVideo(mcdID, fileName, frameRate, isAudioRequired, mediaFormat);
		} catch (Exception e) {
			System.out.println("Exception happened.");
			e.printStackTrace();
		}

		// Keeps running after an exception and starts the loop again
		while (true) {
			try {
				while (true) {
					Thread.sleep(100000);
					DeviceAPI.stopVideo(mcdID, sessionID);
					DeviceAPI.unlockDevice(mcdID);
				}
			} catch (Exception e) {
				System.out.println("Exception happened in thread.");
				e.printStackTrace();
			}
		}
	}

	public static void displayUsage() {
		System.out.println("VideoRecordingAPITest <mcd_id> <file_name> <frame_rate> <is_audio_required> <media_format>");
		System.out.println("For example: VideoRecordingAPITest 663 test 5 Y avi");
	}

}
