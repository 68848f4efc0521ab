package com.ibm.itim.dataservices.model;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the identity server's logical context of a search: the entries at or below each
 * of its names.
 */
public class CompoundDN {

	private final List<DistinguishedName> names = new ArrayList<DistinguishedName>();

	public void append(DistinguishedName name) {
		names.add(name);
	}

	/**
	 * Whether dn lies at or below every name of this context.
	 */
	public boolean contains(DN dn) throws LDAPException {
		for (DistinguishedName name : names) {
			if (!dn.isDescendantOf(name.toString(), true))
				return false;
		}
		return true;
	}
}
