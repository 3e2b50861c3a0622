/*
 * Loads build.prop from the Android system root directory into a Properties table once, when
 * newInstance runs, and answers later key lookups from that table; a file that cannot be read
 * surfaces as IOException.
 */
package com.lantazo.mediaplayer;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Provide access to system build properties.
 */
public class BuildProperties {

	private final Properties properties;

	private BuildProperties() throws IOException {
		File file = new File(Environment.getRootDirectory(), "build.prop");
		FileInputStream in = new FileInputStream(file);
		properties = new Properties();
		properties.load(in);
		in.close();
	}

	public static BuildProperties newInstance() throws IOException {
		return new BuildProperties();
	}

	public String getProperty(String name) {
		// Returns null when the key is absent.
		return properties.getProperty(name);
	}

	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

}
