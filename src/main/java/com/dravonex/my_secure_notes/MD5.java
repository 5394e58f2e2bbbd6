/*
 * Turns text or bytes into an MD5 digest written as 32 lowercase hex characters, the form in which
 * password, answer and key hashes are compared.
 */
package com.dravonex.my_secure_notes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	// MD5 of the text, as 32 lowercase hex digits
	public static String getHashString(String str) {
		return getHashString(str.getBytes());
	}

	// MD5 of the bytes, as 32 lowercase hex digits
	public static String getHashString(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(data)) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits, so the byte 0x0a becomes "0a" and not "a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
