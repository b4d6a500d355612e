package com.mc.test.common;

/**
 * One watch of a waitEvent answer: its id and whether it matched.
 */
public class WatchMatch {
	private final int m_watchID;
	private final boolean m_matched;

	public WatchMatch(int watchID, boolean matched) {
		m_watchID = watchID;
		m_matched = matched;
	}

	public int getWatchID() {
		return m_watchID;
	}

	public boolean isMatched() {
		return m_matched;
	}
}
