package com.mc.test.common;

import java.awt.Point;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The location of the last match found on each device.
 */
public class LastMatchPosition {
	private static ConcurrentHashMap<Integer, Point> s_positions = new ConcurrentHashMap<>();

	/**
	 * @return a copy of the last match location of the device, or null when there is none
	 */
	public static Point get(int mcdID) {
		Point p = s_positions.get(mcdID);
		return p == null ? null : new Point(p);
	}

	/**
	 * Records a copy of the location; null forgets it.
	 */
	public static void set(int mcdID, Point location) {
		if (location == null) {
			s_positions.remove(mcdID);
		} else {
			s_positions.put(mcdID, new Point(location));
		}
	}
}
