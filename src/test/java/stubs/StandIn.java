package stubs;

import java.io.IOException;

/** Starts the access server stand-in once per test run, on a free port, and points the client's settings at it. */
public class StandIn {
	public static final String USER = "demo@acme.example";
	public static final String PASSWORD = "demo-pass";
	private static AccessServer s_server;

	public static synchronized AccessServer start() throws IOException {
		if (s_server == null) {
			s_server = new AccessServer("stubs/access-data.properties", 0);
			System.setProperty("access.ip", "127.0.0.1");
			System.setProperty("access.port", Integer.toString(s_server.getPort()));
		}
		return s_server;
	}
}
