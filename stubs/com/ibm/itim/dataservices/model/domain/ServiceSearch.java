package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

/**
 * Stand-in for the identity server's service lookup, in the directory file named by
 * enrole.appServer.url.
 */
public class ServiceSearch {

	/**
	 * The service entry at dn; throws when there is none.
	 */
	public ServiceEntity lookup(DistinguishedName dn) throws Exception {
		String file = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.url");
		DN wanted = new DN(dn.toString());
		for (Entry entry : LdapUtil.readDirectory(file)) {
			if (entry.getParsedDN().equals(wanted))
				return new ServiceEntity(file, entry);
		}
		throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "No service - " + dn);
	}
}
