package com.ibm.itim.apps;

/**
 * Stand-in for the identity server's platform context: the connection to the server, which here
 * is the directory file.
 */
public interface PlatformContext {

	/**
	 * The path of the directory file (LDIF) that stands in for the server.
	 */
	String getDirectory();
}
