/*
 * Checks a login against the directory file, which is read anew on each call, and compares eruid
 * and userPassword exactly as stored; a failed read or callback becomes a LoginException, and no
 * match becomes a FailedLoginException.
 */
package com.ibm.itim.apps.jaas;

import com.ibm.itim.apps.jaas.callback.PlatformCallback;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.sun.security.auth.UserPrincipal;
import com.unboundid.ldap.sdk.Entry;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Stand-in for the identity server's sign-in, named by the "ITIM" entry of stubs/jaas.config.
 * A user is a directory entry whose eruid is the login name and whose userPassword is the
 * password.
 */
public class DirectoryLoginModule implements LoginModule {

	private Subject subject;
	private CallbackHandler handler;
	private Principal user;

	public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
		this.handler = handler;
	}

	public boolean login() throws LoginException {
		NameCallback name = new NameCallback("name");
		PasswordCallback password = new PasswordCallback("password", false);
		PlatformCallback platform = new PlatformCallback();
		try {
			handler.handle(new Callback[] {name, password, platform});
			for (Entry entry : LdapUtil.readDirectory(platform.getPlatformContext().getDirectory())) {
				if (name.getName().equals(entry.getAttributeValue("eruid"))
						&& new String(password.getPassword()).equals(entry.getAttributeValue("userPassword"))) {
					user = new UserPrincipal(name.getName());
					return true;
				}
			}
		} catch (Exception e) {
			throw (LoginException) new LoginException(e.toString()).initCause(e);
		}
		throw new FailedLoginException("Wrong name or password - " + name.getName());
	}

	public boolean commit() {
		if (user == null)
			return false;
		subject.getPrincipals().add(user);
		return true;
	}

	public boolean abort() {
		user = null;
		return true;
	}

	public boolean logout() {
		subject.getPrincipals().remove(user);
		user = null;
		return true;
	}
}
