package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.unboundid.ldap.sdk.Entry;

import java.util.List;

/**
 * Stand-in for the identity server's service entity: one service entry read from the directory
 * file, which update writes back.
 */
public class ServiceEntity {

	private final String file;
	private final Entry entry;

	public ServiceEntity(String file, Entry entry) {
		this.file = file;
		this.entry = entry;
	}

	public DirectoryObject getDirectoryObject() {
		return new DirectoryObject(entry);
	}

	/**
	 * Writes this entry, as changed through its directory object, back to the directory file.
	 */
	public void update() throws Exception {
		List<Entry> entries = LdapUtil.readDirectory(file);
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getParsedDN().equals(entry.getParsedDN()))
				entries.set(i, entry);
		}
		LdapUtil.writeDirectory(file, entries);
	}
}
