package com.mc.common;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Conversions between images, PNG bytes and [row][column] ARGB pixel arrays.
 */
public class ImageUtil {

	/**
	 * @return the image itself when it is a BufferedImage, else a copy of its pixels; null for null
	 */
	public static BufferedImage toBufferedImage(RenderedImage image) {
		// A BufferedImage is returned as itself, not copied, so changes to the result reach the
		// caller's image.
		if (image == null || image instanceof BufferedImage) {
			return (BufferedImage)image;
		}
		ColorModel cm = image.getColorModel();
		WritableRaster raster = cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
		// The raster starts at 0,0, and the translated child lets copyData fill it from the
		// image's own minX/minY bounds.
		image.copyData(raster.createWritableTranslatedChild(image.getMinX(), image.getMinY()));
		Hashtable<String, Object> properties = new Hashtable<>();
		String[] names = image.getPropertyNames();
		if (names != null) {
			for (String name : names) {
				properties.put(name, image.getProperty(name));
			}
		}
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), properties);
	}

	/**
	 * @return the image turned by 90 degrees counterclockwise
	 */
	public static BufferedImage rotateImageCounterclockwise(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// The constructor rejects TYPE_CUSTOM, so such images are rebuilt as ARGB.
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
		// Width and height swap: a 3×2 image becomes 2×3. Pixel (0,0) of a 3-wide image lands at
		// (0,2).
		BufferedImage rotated = new BufferedImage(height, width, type);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated.setRGB(y, width - 1 - x, image.getRGB(x, y));
			}
		}
		return rotated;
	}

	/**
	 * Turns [row][column] pixel data by 90 degrees clockwise, as a screen of the given size
	 * shows it when the flip is open: a pixel at (x, y) moves to (rows - 1 - y, x).
	 * The size of the result comes from the data; width and height name the screen it was taken from.
	 */
	public static int[][] image2dToIntsRotate90(int[][] data, int width, int height) {
		int rows = data.length;
		// Every row is assumed to be as long as the first; empty data gives an empty result.
		int cols = rows == 0 ? 0 : data[0].length;
		// width and height are not read. For example, 2 rows × 3 columns becomes 3 × 2, and
		// data[0][0] moves to rotated[0][1].
		int[][] rotated = new int[cols][rows];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				rotated[x][rows - 1 - y] = data[y][x];
			}
		}
		return rotated;
	}

	/**
	 * @param data [row][column] ARGB pixels
	 */
	public static BufferedImage getBufferedImage(int[][] data) {
		int height = data.length;
		int width = height == 0 ? 0 : data[0].length;
		// Empty data throws, because BufferedImage refuses a zero size.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, data[y][x]);
			}
		}
		return image;
	}

	/**
	 * @return the image as PNG bytes, or null when it cannot be written
	 */
	public static byte[] toPngArray(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A null image throws IllegalArgumentException instead of returning null.
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			Log.error(e);
			return null;
		}
	}

	/**
	 * @return [row][column] ARGB pixels of the image
	 */
	public static int[][] imageToInts(RenderedImage image) {
		BufferedImage buffered = toBufferedImage(image);
		int width = buffered.getWidth();
		int height = buffered.getHeight();
		int[][] data = new int[height][];
		for (int y = 0; y < height; y++) {
			// Each row gets its own fresh array from getRGB.
			data[y] = buffered.getRGB(0, y, width, 1, null, 0, width);
		}
		return data;
	}
}
