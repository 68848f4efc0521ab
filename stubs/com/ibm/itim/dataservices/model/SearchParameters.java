package com.ibm.itim.dataservices.model;

/**
 * Stand-in for the identity server's search parameters. RepairServiceUtil hands them to no
 * search, and the stand-in's search always covers the subtree.
 */
public class SearchParameters {

	public static final int SUBTREE_SCOPE = 2;

	public void setScope(int scope) {
	}
}
