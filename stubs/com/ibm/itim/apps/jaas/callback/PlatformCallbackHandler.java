/*
 * Answers name, password and platform callbacks only, and the platform context it hands out is
 * null until setPlatformContext is called.
 */
package com.ibm.itim.apps.jaas.callback;

import com.ibm.itim.apps.PlatformContext;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Stand-in for the identity server's callback handler: answers the login module with the name,
 * the password and the platform context.
 */
public class PlatformCallbackHandler implements CallbackHandler {

	private final String name;
	private final String password;
	private PlatformContext platformContext;

	public PlatformCallbackHandler(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public void setPlatformContext(PlatformContext platformContext) {
		this.platformContext = platformContext;
	}

	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (callback instanceof NameCallback)
				((NameCallback) callback).setName(name);
			else if (callback instanceof PasswordCallback)
				((PasswordCallback) callback).setPassword(password.toCharArray());
			else if (callback instanceof PlatformCallback)
				((PlatformCallback) callback).setPlatformContext(platformContext);
			else
				throw new UnsupportedCallbackException(callback);
		}
	}
}
