/*
 * Tests RepairServiceUtil end to end against a throwaway copy of the sample directory file, so no
 * test writes to stubs/directory.ldif. settings runs once and builds a settings folder whose
 * server URL names that copy, then sets the system properties through which the stubs' settings
 * reader and the JAAS login find their files. copySample restores the sample before each test, so
 * one test's writes never reach the next. run feeds typed answers to main and captures what it
 * prints, and password reads a value back from the file that main changed.
 */
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.unboundid.ldap.sdk.Entry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.security.auth.login.LoginException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class RepairServiceUtilTest {

	/**
	 * Passed to main in this order: login name, password, profile name and the attribute to check.
	 */
	private static final String[] ARGS = {"itim manager", "secret", "ADprofile", "erADDomainPassword"};
	/**
	 * AD Sales is not listed because its value already decrypts, as
	 * encryptKeepsTheOldValueDecryptable shows.
	 */
	private static final String LISTING = "Service Name\nAD Finance\nAD Support\n";
	private static Path directory;

	// The tests' own settings: those of data/, pointed at a copy of the sample directory
	@BeforeClass
	public static void settings() throws Exception {
		Path folder = Files.createTempDirectory("enrole");
		directory = folder.resolve("directory.ldif");
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("data/enRole.properties")) {
			settings.load(in);
		}
		// The URL is the path of the copy; both the stubs' service lookup and the platform context
		// treat it as the directory file.
		settings.setProperty("enrole.appServer.url", directory.toString());
		try (OutputStream out = Files.newOutputStream(folder.resolve("enRole.properties"))) {
			settings.store(out, null);
		}
		// The stubs' PropertiesManager reads and caches the settings on its first call, so this
		// must be set before anything reaches it.
		System.setProperty("enrole.properties.dir", folder.toString());
		System.setProperty("java.security.auth.login.config", "stubs/jaas.config");
	}

	@Before
	public void copySample() throws Exception {
		// The copy exists after the first test, so without REPLACE_EXISTING every later copy would
		// throw.
		Files.copy(Paths.get("stubs/directory.ldif"), directory, StandardCopyOption.REPLACE_EXISTING);
	}

	// Runs main with the given standard input and returns what it printed
	private static String run(String input, String... args) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			RepairServiceUtil.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	// The attribute of the named service in the tests' directory, or null
	private static String password(String service) throws Exception {
		// Reads the file afresh on each call, so it sees what main wrote; null means the entry
		// lacks the attribute, unlike a missing service, which throws below.
		for (Entry entry : LdapUtil.readDirectory(directory.toString())) {
			if (service.equals(entry.getAttributeValue("erServiceName")))
				return entry.getAttributeValue("erADDomainPassword");
		}
		throw new AssertionError("No service " + service);
	}

	@Test
	public void fewerThanFourArgumentsPrintsUsage() throws Exception {
		// Three arguments, one short of ARGS.
		assertTrue(run("", "itim manager", "secret", "ADprofile").contains("Invalid numbers of arguments"));
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		RepairServiceUtil util = new RepairServiceUtil();
		util.initLoginContext();
		util.login("itim manager", "secret");
		// The login module adds exactly one principal on commit.
		assertEquals(1, util.getSubject().getPrincipals().size());
		try {
			// The stub login module throws FailedLoginException, a LoginException, when no entry
			// has this name and password.
			new RepairServiceUtil().login("itim manager", "wrong");
			fail("A wrong password logged in");
		} catch (LoginException expected) {
		}
	}

	@Test
	public void listsClearAndCorruptServicesOfTheProfileAndNoOrOtherChoiceChangesNothing() throws Exception {
		byte[] sample = Files.readAllBytes(directory);
		// Answering N declines the repair after the listing is printed.
		String printed = run("N\n", ARGS);
		assertTrue(printed, printed.contains("either in clear text or corrupted:\n" + LISTING + "Do you want"));
		// Choice 3 is neither remove nor encrypt, so the file must stay byte for byte the same.
		run("Y\n3\n", ARGS);
		assertArrayEquals(sample, Files.readAllBytes(directory));
	}

	@Test
	public void removeDropsOnlyTheCorruptValues() throws Exception {
		String printed = run("Y\n1\n", ARGS);
		assertTrue(printed, printed.contains("is removed successfully:\n" + LISTING));
		assertNull(password("AD Finance"));
		assertNull(password("AD Support"));
		// An already encrypted value survives the removal of the corrupt ones.
		assertEquals("3lkSTJv2rwqXJaZifzbh+rOmeRAZbKRC5zS9DrE9dloU7UqXgTH=", password("AD Sales"));
		assertEquals("Exchange!2026", password("Exchange"));
	}

	@Test
	public void encryptKeepsTheOldValueDecryptable() throws Exception {
		String printed = run("Y\n2\n", ARGS);
		assertTrue(printed, printed.contains("is encrypted successfully:\n" + LISTING));
		assertEquals("Finance!2026", LdapUtil.decryptPasswordAttribute(password("AD Finance")));
		assertEquals("Sales!2026", LdapUtil.decryptPasswordAttribute(password("AD Sales")));
		assertEquals("Exchange!2026", password("Exchange"));
		// After encryption, a second run finds nothing left to list.
		assertTrue(run("N\n", ARGS).contains("No Services found with corrupted value"));
	}

	@Test
	public void failedEncryptionKeepsTheOldValue() throws Exception {
		// A null result from encryptAttribute stands for a failed encryption; runSearch must then
		// report false and leave the clear value in place.
		RepairServiceUtil util = new RepairServiceUtil() {
			public AttributeValue encryptAttribute(AttributeValue attribute) {
				return null;
			}
		};
		util.initLoginContext();
		util.login("itim manager", "secret");
		assertFalse(util.runSearch("ADprofile", "erADDomainPassword", "(erServiceName=*)", "2"));
		assertEquals("Finance!2026", password("AD Finance"));
	}
}
