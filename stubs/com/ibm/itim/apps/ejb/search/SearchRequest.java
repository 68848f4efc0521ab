package com.ibm.itim.apps.ejb.search;

import com.ibm.itim.dataservices.model.CompoundDN;

/**
 * Stand-in for the identity server's search request: what SearchMO looks for in the directory.
 */
public class SearchRequest {

	private String profileName;
	private CompoundDN logicalContext;
	private String filter;

	public String getObjectProfileName() {
		return profileName;
	}

	public void setObjectProfileName(String profileName) {
		this.profileName = profileName;
	}

	public CompoundDN getLogicalContext() {
		return logicalContext;
	}

	public void setLogicalContext(CompoundDN logicalContext) {
		this.logicalContext = logicalContext;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * The stand-in's searches return services only, so the category changes nothing.
	 */
	public void setCategory(String category) {
	}
}
