package com.ibm.itim.apps;

import java.util.Hashtable;

/**
 * Stand-in for the identity server's platform context, built from the settings that
 * RepairServiceUtil.initLoginContext reads. Its server is the directory file named by
 * enrole.appServer.url.
 */
public class InitialPlatformContext implements PlatformContext {

	private final String directory;

	public InitialPlatformContext(Hashtable env) {
		directory = (String) env.get("enrole.appServer.url");
	}

	public String getDirectory() {
		return directory;
	}
}
