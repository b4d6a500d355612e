package com.mc.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The client's settings: config.properties in the working directory (or the file named by the
 * system property mc.config); a system property of the same key overrides the file.
 */
public class Config {
	private static Properties s_properties;

	private static synchronized String lookup(String key) {
		if (s_properties == null) {
			s_properties = new Properties();
			try (InputStream in = new FileInputStream(System.getProperty("mc.config", "config.properties"))) {
				s_properties.load(in);
			} catch (IOException e) {
				Log.error("No settings file: " + e.getMessage());
			}
		}
		return System.getProperty(key, s_properties.getProperty(key));
	}

	public static String get(String key, String def) {
		String value = lookup(key);
		return value == null ? def : value.trim();
	}

	public static int get(String key, int def) {
		String value = lookup(key);
		return value == null || value.isBlank() ? def : Integer.parseInt(value.trim());
	}

	public static boolean get(String key, boolean def) {
		String value = lookup(key);
		return value == null || value.isBlank() ? def : Boolean.parseBoolean(value.trim());
	}
}
