package com.mc.api.util;

/**
 * A position of a step in a script's grid.
 */
public class XYPosition {
	private final int m_x;
	private final int m_y;

	public XYPosition(int x, int y) {
		m_x = x;
		m_y = y;
	}
}
