package com.ibm.itim.common.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the identity server's settings: reads enRole.properties from the folder that the
 * system property enrole.properties.dir names (the working folder when it is not set).
 */
public class PropertiesManager {

	private static PropertiesManager instance;
	private final Properties enrole = new Properties();

	/**
	 * Loads the settings once; throws when enRole.properties cannot be read.
	 */
	public static synchronized PropertiesManager gInstance() throws IOException {
		if (instance == null) {
			PropertiesManager manager = new PropertiesManager();
			File file = new File(System.getProperty("enrole.properties.dir", "."), "enRole.properties");
			try (InputStream in = new FileInputStream(file)) {
				manager.enrole.load(in);
			}
			instance = manager;
		}
		return instance;
	}

	/**
	 * The value of key in the settings file that file names: "enrole" is enRole.properties, the
	 * only one there is.
	 */
	public String getProperty(String file, String key) {
		return file.equalsIgnoreCase("enrole") ? enrole.getProperty(key) : null;
	}
}
