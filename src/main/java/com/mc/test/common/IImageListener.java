package com.mc.test.common;

/**
 * Receives the screen frames of a device as [row][column] ARGB pixels.
 */
public interface IImageListener {
	/**
	 * Called once per streamed frame while registered; arrayData is [row][column]; adding a null
	 * listener throws InvalidImageListenerException.
	 */
	void imageDataReceived(int[][] arrayData, int frameIndex);
}
