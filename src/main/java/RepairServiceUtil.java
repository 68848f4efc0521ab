import com.ibm.itim.apps.InitialPlatformContext;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.jaas.callback.PlatformCallbackHandler;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class RepairServiceUtil {

	PlatformContext platformCtx = null;
	LoginContext loginCtx = null;
	String tenant = null;
	 
	static PropertiesManager propertiesManager;
	
	// Login context that specifies the use of a LoginModule.
	private static final String LOGIN_CONTEXT = "ITIM";
	
	// Description of the keys used to initialize the PlatformContext
	private static final String CONTEXT_FACTORY = "enrole.platform.contextFactory";
	private static final String PLATFORM_URL = "enrole.appServer.url";
	private static final String PLATFORM_PRINCIPAL = "enrole.appServer.ejbuser.principal";
	private static final String PLATFORM_CREDENTIALS = "enrole.appServer.ejbuser.credentials";
	private static final String LDAP_SERVER_ROOT = "enrole.ldapserver.root";
	private static final String TENANT_ID = "enrole.defaulttenant.id";
	
	private static final String Search_Category = "Service";
	private static final String PROPERTY_FILE = "enrole";
	/**
	 * Matches every service that has a name. The profile name passed to runSearch narrows the
	 * search to one service type.
	 */
	private static final String SERVICE_FILTER = "(erServiceName=*)";
	private static final String SERVICE_NAME = "Service Name";
	
	/**
	 * The action codes are compared as strings in runSearch. The values "1" and "2" also match the
	 * menu choices shown in main.
	 */
	private static final String DISPLAY_FLAG = "0";
	private static final String REMOVE_FLAG = "1";
	private static final String ENCRYPT_FLAG = "2";
	
	// load the configuration information from the enRole.properties file
	static {
	    try {
	        propertiesManager = PropertiesManager.gInstance();
	    } catch (IOException e) {
			// If loading fails, propertiesManager stays null until initLoginContext loads it again.
			System.out.println("Failed to load the configuration information from enRole.properties file");
	    }
	}
	
	/**
	 * Obtain the Subject associated with this LoginContext.
	 */
	public Subject getSubject() {
		// Null until login has run, and that null is what runSearch passes to SearchMO.
		if (loginCtx != null)
			return loginCtx.getSubject();
		else
			return null;
	}

	/**
	 * Authenticate the user.
	 */
	public void login(String itimAdminName, String itimAdminPwd) throws LoginException
	{
		// use the itim application login configuration
		// with the PlatformCallbackHandler 
		
		PlatformCallbackHandler pCbh = new PlatformCallbackHandler(itimAdminName, itimAdminPwd);
		pCbh.setPlatformContext(platformCtx);
		loginCtx = new LoginContext(LOGIN_CONTEXT, pCbh);
		loginCtx.login();
	}
	
	/**
	 * Check if the attribute value is encrypted or not
	 */	
	public boolean isEncrypted(String str) {
		try {
			LdapUtil.decryptPasswordAttribute(str);
			return true;
        } catch(Exception e) {
        	return false;
        }
	}

	/**
	 * Encrypt the cleartext attribute value 
	 */	
	public AttributeValue encryptAttribute(AttributeValue attribute) {
		// Any failure while encrypting gives null instead of an exception.
		try {
			return LdapUtil.encryptAttribute(attribute);
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * Initialize the Login Context
	 */	
	public void initLoginContext() throws Exception {
		
		// Throws the load error when the settings could not be loaded
		if (propertiesManager == null)
			propertiesManager = PropertiesManager.gInstance();

		// Keys are passed unchanged to InitialPlatformContext, so they must keep the property
		// names above.
		Hashtable env = new Hashtable();

		//Retrieve properties from the configuration file
		env.put(CONTEXT_FACTORY, propertiesManager.getProperty(PROPERTY_FILE, CONTEXT_FACTORY));
		env.put(PLATFORM_URL, propertiesManager.getProperty(PROPERTY_FILE, PLATFORM_URL));
		env.put(PLATFORM_PRINCIPAL, propertiesManager.getProperty(PROPERTY_FILE, PLATFORM_PRINCIPAL));
		env.put(PLATFORM_CREDENTIALS, propertiesManager.getProperty(PROPERTY_FILE, PLATFORM_CREDENTIALS));
		
		String ldapRoot = propertiesManager.getProperty(PROPERTY_FILE, LDAP_SERVER_ROOT); //Retrieve LDAP server root option from enRole.properties
		String tenantID = propertiesManager.getProperty(PROPERTY_FILE, TENANT_ID); //Retrieve tenantID from enRole.properties
		// Builds the search base from the tenant and LDAP root, e.g. tenantID "t1" and root
		// "dc=root" give "ou=t1,dc=root". runSearch depends on this, so initLoginContext must run
		// before any search.
		tenant = new StringBuffer()
			     .append("ou=")
			     .append(tenantID)
			     .append(",").append(ldapRoot)
			     .toString();

		// initialize the PlatformContext to use the EJBs to talk to enRole
        platformCtx = new InitialPlatformContext(env);
	}
	
	/**
	 * Remove attributes whose value cannot be decrypted
	 */	
	public boolean removeServiceAttribute(Collection dcServices, String attrName) {
		// Set only after a service's update succeeds, so the header prints once before the first
		// repaired service. Services whose update throws do not count toward the return value.
		boolean headline = false;
		ServiceEntity serviceEntity = null; 
		
		for (Service service : (Collection<Service>) dcServices) {
            try
            {
			    // A service whose lookup fails is reported and skipped.
			    serviceEntity = (ServiceEntity) new ServiceSearch().lookup(service.getDistinguishedName());
            } catch (Exception e) {System.out.println("Attribute for the following service is not removed - " + service.getName()); continue;}
            
            // Read the attribute value to check whether it is corrupted
		    AttributeValue attrVal = serviceEntity.getDirectoryObject().getAttribute(attrName);
		    
		    if (attrVal != null) {
        		// Only values that fail decryption are touched; values that already decrypt are
        		// left as they are.
        		if (!isEncrypted(attrVal.getString())) {
        			try {
        				if (headline == false) {
        					System.out.println("Attribute '" + attrName + "' of the following services is removed successfully:");
        					System.out.println(SERVICE_NAME);
        				}
        		        serviceEntity.getDirectoryObject().removeAttribute(attrName);
        		        serviceEntity.update();
        				System.out.println(service.getName());
        				headline = true;
        			} catch (Exception e) {
        				System.out.println("Attribute for the following service is not removed - " + service.getName());
        			}
        		}
		    }
		}
		if (headline == false)
		{
			System.out.println("No Services found with corrupted value for attribute - " + attrName);
		}
		return headline;
	}

	/**
	 * Encrypt attributes whose value cannot be decrypted
	 */	
	public boolean encryptServiceAttribute(Collection dcServices, String attrName) {
		boolean headline = false;
		ServiceEntity serviceEntity = null; 
		
		for (Service service : (Collection<Service>) dcServices) {
            try
            {
			    serviceEntity = (ServiceEntity) new ServiceSearch().lookup(service.getDistinguishedName());
            } catch (Exception e) {System.out.println("Attribute for the following service is not encrypted - " + service.getName()); continue;}
            
            // Read the attribute value to check whether it is corrupted
		    AttributeValue attrVal = serviceEntity.getDirectoryObject().getAttribute(attrName);
		    
		    if (attrVal != null) {
        		if (!isEncrypted(attrVal.getString())) {
        			try {
        				if (headline == false) {
        					System.out.println("Attribute '" + attrName + "' of the following services is encrypted successfully:");
        					System.out.println(SERVICE_NAME);
        				}
        		        // The value read before removal is encrypted first, so a failed encryption
        		        // leaves the old value in place.
        		        AttributeValue encrypted = encryptAttribute(attrVal);
        		        if (encrypted == null)
        		        	throw new Exception("Encryption failed - " + attrName);
        		        serviceEntity.getDirectoryObject().removeAttribute(attrName);
        		        serviceEntity.update();
        		        serviceEntity.getDirectoryObject().addAttribute(encrypted);
        		        serviceEntity.update();
        				System.out.println(service.getName());
        				headline = true;
        			} catch (Exception e) {
        				System.out.println("Attribute for the following service is not encrypted - " + service.getName());
        				e.printStackTrace();
        			}
        		}
		    }
		}
		if (headline == false)
		{
			System.out.println("No Services found with corrupted value for attribute - " + attrName);
		}
		return headline;
	}

	
	/**
	 * Display corrupted services
	 */	
	public boolean displayCorruptServices(Collection dcServices, String attrName) {
		Iterator iter = dcServices.iterator();
		boolean headline = false;
		ServiceEntity serviceEntity = null; 
		Service service = null; 
		ServiceSearch ss = new ServiceSearch(); 
		
		while (iter.hasNext()) {
            try
            {
			    // A service whose cast or lookup fails is skipped.
			    service =  (Service)iter.next();
			    serviceEntity = (ServiceEntity) ss.lookup(service.getDistinguishedName());
            } catch (Exception e) {e.printStackTrace(); continue;}
            
            // Display the attribute '<attrName>' of the following services as being corrupted:
		    AttributeValue attrVal = serviceEntity.getDirectoryObject().getAttribute(attrName);
		    
		    if (attrVal != null) {
        		if (!isEncrypted(attrVal.getString())) {
        			try {
        				if (headline == false) {
        					System.out.println("Attribute '" + attrName + "' of the following services is either in clear text or corrupted:");
        					System.out.println(SERVICE_NAME);
        				}
        				System.out.println(service.getName());
        				headline = true;
        			} catch (Exception e) {
        				System.out.println("Exception is thrown while evaluating the validity of service - " + e.toString());
        			}
        		}
		    }
		}
		if (headline == false)
		{
			System.out.println("No Services found with corrupted value for attribute - " + attrName);
		}
		return headline;
	}

	
	/**
	 * Retrieve corrupted services based on profile name and passed in attribute names 
	 * Two actions can be performed against the retrieved results.
	 * DISPLAY_FLAG -> Display corrupted services 
	 * REMOVE_FLAG -> Remove passed in attributes from all the services that are retrieved and marked as corrupted.  
	 * ENCRYPT_FLAG -> Encrypt passed in attributes from all the services that are retrieved and marked as corrupted.  
	 */	
	public boolean runSearch(String profileName, String attrName, String filter, String flag) {
		SearchResultsMO searchResults = null;
		CompoundDN cdn = new CompoundDN();
		SearchRequest searchRequest = new SearchRequest();

		cdn.append(new DistinguishedName(tenant));
		searchRequest.setObjectProfileName(profileName);
		searchRequest.setLogicalContext(cdn);
		searchRequest.setFilter(filter);
		
		// Restricts the search to service objects, which the action methods cast each result to.
		searchRequest.setCategory(Search_Category);
        SearchMO searchMO = new SearchMO(platformCtx, getSubject());
        searchMO.mapToSearchMO(searchRequest);
        
        try {
            searchResults = searchMO.execute();
            Collection dcServices = searchResults.getResults();  //retrieve the service objects
            // Flags compare case-insensitively. An unknown flag matches no branch and the method
            // returns false.
            if (flag.equalsIgnoreCase(DISPLAY_FLAG)) {
            	return displayCorruptServices(dcServices, attrName);
            } else if (flag.equalsIgnoreCase(REMOVE_FLAG)) {
            	return removeServiceAttribute(dcServices, attrName);
            } else if (flag.equalsIgnoreCase(ENCRYPT_FLAG)) {
            	return encryptServiceAttribute(dcServices, attrName);
            }
        } catch (Exception e) {
        	// Any failure in the search or the chosen action is printed and the method returns
        	// false.
        	System.out.println("Exception - " + e.toString());
        	e.printStackTrace();
        } finally {
        		// Closes the results whether the action returned normally or threw. A failure to
        		// close is printed and does not change the result.
        		try {if (searchResults != null)	searchResults.close();} 
        		catch (Exception e) {System.out.println("Exception - " + e.toString());  e.printStackTrace();}
        }
		return false;
	}



	/**
	 * Main routine for the program
	 */	
	public static void main(String[] args) throws Exception {
		
		// set up the stream to read in the values from command line
	    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		// With fewer than four arguments only the usage text is printed. Arguments beyond the
		// fourth are ignored.
		if (args.length < 4)
		{
			System.out.println("****************************************************************");
			System.out.println("Invalid numbers of arguments");
			System.out.println("You need to pass in ITIM User\\Credential");
			System.out.println("Service profileName and attribute name that needs to be removed as arguments");
			System.out.println("For e.g RepairServiceUtil.cmd \"itim manager\" secret ADprofile erADDomainPassword") ;
			System.out.println("****************************************************************");
		} else {
			//read in user, password, profile name and attribute name from the command line
			String ITIMAdmin = args[0];
			String ITIMAdminPwd = args[1];
			String profileName = args[2];
			String attrName = args[3];
			
			RepairServiceUtil repairServiceUtil = new RepairServiceUtil();
			// Must come before login, because login hands platformCtx to the callback handler.
			repairServiceUtil.initLoginContext();
			// authenticate the ITIM user
			repairServiceUtil.login(ITIMAdmin, ITIMAdminPwd);
			// display corrupted services first
			if (repairServiceUtil.runSearch(profileName, attrName, SERVICE_FILTER, DISPLAY_FLAG))
			{
				System.out.print("Do you want to remove\\encrypt corrupted attributes Y/N - ");
				String action = br.readLine(); //read user input
				// Any answer other than Y, in either case, ends the program without changes.
				if (action.equalsIgnoreCase("Y"))
				{
					System.out.println("1 : Remove attribute");
					System.out.println("2 : Encrypt attribute");
					System.out.print("Enter - ");
					action = br.readLine(); //read user input
					// Any choice other than 1 or 2 does nothing.
					if (action.equalsIgnoreCase("1"))
					{
						repairServiceUtil.runSearch(profileName, attrName, SERVICE_FILTER, REMOVE_FLAG);
					} else if (action.equalsIgnoreCase("2"))
					{
						repairServiceUtil.runSearch(profileName, attrName, SERVICE_FILTER, ENCRYPT_FLAG);
					}
				}
			}
		}
	}
 }
