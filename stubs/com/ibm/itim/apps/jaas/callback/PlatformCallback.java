package com.ibm.itim.apps.jaas.callback;

import com.ibm.itim.apps.PlatformContext;

import javax.security.auth.callback.Callback;

/**
 * Stand-in callback through which the login module asks for the platform context.
 */
public class PlatformCallback implements Callback {

	private PlatformContext platformContext;

	public PlatformContext getPlatformContext() {
		return platformContext;
	}

	public void setPlatformContext(PlatformContext platformContext) {
		this.platformContext = platformContext;
	}
}
