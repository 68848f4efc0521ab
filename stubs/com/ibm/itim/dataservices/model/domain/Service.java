package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.unboundid.ldap.sdk.Entry;

/**
 * Stand-in for the identity server's service, as a search returns it.
 */
public class Service {

	private final Entry entry;

	public Service(Entry entry) {
		this.entry = entry;
	}

	public DistinguishedName getDistinguishedName() {
		return new DistinguishedName(entry.getDN());
	}

	public String getName() {
		return entry.getAttributeValue("erServiceName");
	}
}
