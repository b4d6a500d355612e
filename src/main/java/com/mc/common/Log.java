package com.mc.common;

/**
 * The client's log: errors and information always go to standard error, debug lines only when
 * the setting log.debug is true.
 */
public class Log {
	public static void error(Throwable t) {
		t.printStackTrace();
	}

	public static void error(String message) {
		System.err.println("ERROR " + message);
	}

	public static void info(String message) {
		System.err.println("INFO " + message);
	}

	public static void debug2(String tag, String message) {
		debug3(tag, message);
	}

	public static void debug3(String tag, Object message) {
		if (Config.get("log.debug", false)) {
			System.err.println("DEBUG " + tag + " " + message);
		}
	}
}
