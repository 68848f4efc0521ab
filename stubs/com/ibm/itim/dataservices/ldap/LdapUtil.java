package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.ldif.LDIFWriter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the identity server's directory utilities: AES encryption of attribute values,
 * keyed by enrole.encryption.key in enRole.properties, and the directory file (LDIF) that
 * stands in for the server's directory.
 */
public class LdapUtil {

	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	/**
	 * The clear text of a value that encryptAttribute made; throws for anything else.
	 */
	public static String decryptPasswordAttribute(String value) throws Exception {
		byte[] data = Base64.getDecoder().decode(value);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	/**
	 * The same attribute with its value encrypted: Base64 of a random IV and the AES-GCM cipher text.
	 */
	public static AttributeValue encryptAttribute(AttributeValue attribute) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = cipher.doFinal(attribute.getString().getBytes(StandardCharsets.UTF_8));
		byte[] data = ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array();
		return new AttributeValue(attribute.getName(), Base64.getEncoder().encodeToString(data));
	}

	private static SecretKeySpec key() throws Exception {
		String secret = PropertiesManager.gInstance().getProperty("enrole", "enrole.encryption.key");
		byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * All entries of the directory file.
	 */
	public static List<Entry> readDirectory(String file) throws Exception {
		List<Entry> entries = new ArrayList<Entry>();
		try (LDIFReader reader = new LDIFReader(file)) {
			for (Entry entry = reader.readEntry(); entry != null; entry = reader.readEntry())
				entries.add(entry);
		}
		return entries;
	}

	/**
	 * Writes the directory file anew with the given entries.
	 */
	public static void writeDirectory(String file, List<Entry> entries) throws Exception {
		try (LDIFWriter writer = new LDIFWriter(file)) {
			for (Entry entry : entries)
				writer.writeEntry(entry);
		}
	}
}
