/*
 * Sorts script devices by device name, ignoring case, and breaks ties by slot number.
 */
package com.mc.obmodel.comparator;

import com.mc.obmodel.ScriptDevice;

import java.util.Comparator;

/** Orders a script's devices by device name, then by slot. */
public class ScriptDeviceAlphaComparator implements Comparator<ScriptDevice> {
	@Override
	public int compare(ScriptDevice a, ScriptDevice b) {
		// A missing device or name compares as the text "null", so it sorts among the names by
		// those letters.
		int byName = String.valueOf(a.getDevice() == null ? null : a.getDevice().getName())
				.compareToIgnoreCase(String.valueOf(b.getDevice() == null ? null : b.getDevice().getName()));
		return byName != 0 ? byName : Integer.compare(a.getSlotNum(), b.getSlotNum());
	}
}
