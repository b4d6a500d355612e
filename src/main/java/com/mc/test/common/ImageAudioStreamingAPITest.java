/*
 * Manual driver for one device: it starts DeviceAPI, attaches image and audio listeners, runs a
 * script, waits five seconds, unlocks the device, and then idles forever so listener callbacks can
 * keep arriving.
 */
package com.mc.test.common;

import java.awt.image.BufferedImage;

public class ImageAudioStreamingAPITest {

	public static void main(String[] args) {
	    int mcdID = 247;
	    ImageListener myImageListener = null;
	    AudioListener myAudioListener = null;
	    try{
	    	// A missing or non-numeric argument throws into the catch below before any listener is
	    	// registered, and the process still idles afterwards.
	    	mcdID = Integer.parseInt(args[0]);

	        myImageListener = new ImageListener();
	        myAudioListener = new AudioListener();
	        int[] mcdIDs = {mcdID};
	        DeviceAPI.initialize(false, "test", mcdIDs);
	        DeviceAPI.addImageListener(mcdID, myImageListener);
	        DeviceAPI.addAudioListener(mcdID, myAudioListener);
	        DeviceAPI.callScript(1112, mcdIDs, null);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

	        DeviceAPI.unlockDevice(mcdID);
	        System.out.println("This device has been unlocked successfully");
	    }
	    catch(Exception ex){
			System.out.println("Exception happened.");
			ex.printStackTrace();
	    }

		// keep the process alive
		while(true) {
			try {
				Thread.sleep(100000);
			}
			catch(Exception ex) {
				System.out.println("Exception happened in thread.");
				ex.printStackTrace();
			}
		}
	}
	      
	/**
	 * Rows of arrayData are image rows: the width comes from row 0 and the height from the row
	 * count. A 2×3 array gives a 3-wide, 2-high image, where pixel (2,1) is arrayData[1][2]. The
	 * image is discarded when the method returns.
	 */
	public static class ImageListener implements IImageListener {
		@Override
		public void imageDataReceived(int[][] arrayData, int frameIndex) {
			System.out.println("Image data received, the frame index is: " + frameIndex);
			BufferedImage image = new BufferedImage(arrayData[0].length, arrayData.length, BufferedImage.TYPE_INT_RGB);
			
			for(int x = 0; x < arrayData.length; x++) {
				for(int y = 0; y < arrayData[x].length; y++) {
					image.setRGB(y, x, arrayData[x][y]);
				}
			}
		}
	}
	
	/**
	 * Prints a fixed sequence number of 0 for every chunk and never reads the audio bytes.
	 */
	public static class AudioListener implements IAudioListener {
		@Override
		public void audioDataReceived(byte[] audioData) {
			System.out.println("Audio data received, the sequence number is: " + 0);
		}
	}
	
	
}
