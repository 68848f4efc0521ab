package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeValue;
import com.unboundid.ldap.sdk.Entry;

/**
 * Stand-in for the identity server's directory object: the attributes of one entry. Changes
 * reach the directory file when the owning entity is updated.
 */
public class DirectoryObject {

	private final Entry entry;

	public DirectoryObject(Entry entry) {
		this.entry = entry;
	}

	/**
	 * The attribute's first value, or null when the entry lacks it.
	 */
	public AttributeValue getAttribute(String name) {
		String value = entry.getAttributeValue(name);
		return value == null ? null : new AttributeValue(name, value);
	}

	public void removeAttribute(String name) {
		entry.removeAttribute(name);
	}

	public void addAttribute(AttributeValue attribute) {
		entry.addAttribute(attribute.getName(), attribute.getString());
	}
}
