package com.ibm.itim.apps.search;

import java.util.Collection;

/**
 * Stand-in for the identity server's search results. The directory file is read whole, so
 * nothing stays open to close.
 */
public class SearchResultsMO {

	private final Collection results;

	public SearchResultsMO(Collection results) {
		this.results = results;
	}

	public Collection getResults() {
		return results;
	}

	public void close() {
	}
}
