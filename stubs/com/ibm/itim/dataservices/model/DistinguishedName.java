package com.ibm.itim.dataservices.model;

/**
 * Stand-in for the identity server's distinguished name of a directory entry.
 */
public class DistinguishedName {

	private final String dn;

	public DistinguishedName(String dn) {
		this.dn = dn;
	}

	public String toString() {
		return dn;
	}
}
