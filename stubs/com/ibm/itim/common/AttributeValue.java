package com.ibm.itim.common;

/**
 * Stand-in for the identity server's attribute: a name with one value.
 */
public class AttributeValue {

	private final String name;
	private final String value;

	public AttributeValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getString() {
		return value;
	}
}
