package com.ibm.itim.apps.search;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.domain.Service;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.Vector;

import javax.security.auth.Subject;

/**
 * Stand-in for the identity server's search: finds the services of a profile in the directory
 * file, on behalf of a logged-in Subject.
 */
public class SearchMO {

	private final PlatformContext platformCtx;
	private final Subject subject;
	private SearchRequest request;

	public SearchMO(PlatformContext platformCtx, Subject subject) {
		this.platformCtx = platformCtx;
		this.subject = subject;
	}

	public void mapToSearchMO(SearchRequest request) {
		this.request = request;
	}

	/**
	 * The entries below the logical context whose objectclass includes the profile name and that
	 * match the filter, as Service objects.
	 */
	public SearchResultsMO execute() throws Exception {
		if (subject == null || subject.getPrincipals().isEmpty())
			throw new SecurityException("The search needs a logged-in user");
		Filter filter = Filter.createANDFilter(
				Filter.createEqualityFilter("objectclass", request.getObjectProfileName()),
				Filter.create(request.getFilter()));
		Vector results = new Vector();
		for (Entry entry : LdapUtil.readDirectory(platformCtx.getDirectory())) {
			if (request.getLogicalContext().contains(entry.getParsedDN()) && filter.matchesEntry(entry))
				results.add(new Service(entry));
		}
		return new SearchResultsMO(results);
	}
}
