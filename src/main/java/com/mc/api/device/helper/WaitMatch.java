package com.mc.api.device.helper;

import java.awt.Point;

/**
 * The answer of a wait: whether it matched, and where.
 */
public class WaitMatch {
	private final boolean m_matched;
	private final Point m_location;

	public WaitMatch(boolean matched, Point location) {
		m_matched = matched;
		m_location = location;
	}

	public boolean isMatched() {
		return m_matched;
	}

	/**
	 * @return the stored location itself (not a copy), so a caller may move it
	 */
	public Point getMatchLocation() {
		return m_location;
	}
}
