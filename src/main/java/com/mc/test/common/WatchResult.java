package com.mc.test.common;

/**
 * The answer of a waitEvent: the matched watch first.
 */
public class WatchResult {
	private final WatchMatch[] m_matches;

	public WatchResult(WatchMatch[] matches) {
		m_matches = matches;
	}

	public WatchMatch[] getMatches() {
		return m_matches;
	}
}
