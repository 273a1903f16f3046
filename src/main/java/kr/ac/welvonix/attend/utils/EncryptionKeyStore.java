/*
 * Turns a day of the year into a 32-character hex key by hashing a fixed passphrase with that day;
 * nothing is cached, so every call hashes again.
 */
package kr.ac.welvonix.attend.utils;

import java.security.MessageDigest;

/**
 * Per-day AES key of the message envelope and of the web-page parameters. The key for a day of
 * the year (1..366) is the first 32 lowercase hex characters of SHA-256("passphrase:day"), used
 * as 32 ASCII bytes (AES-256). The app and the server derive the same key from the same day.
 */
public class EncryptionKeyStore {
	private static final String PASSPHRASE = "welvonix-attend-envelope-v1";

	public String getSecretKey(int dayOfYear) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((PASSPHRASE + ":" + dayOfYear).getBytes("UTF-8"));
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				// Adding 256 keeps two hex digits per byte: 0x0a gives 266, "10a", then "0a"; 0xff
				// gives 511, "1ff", then "ff"; so 16 bytes give 32 characters.
				key.append(Integer.toString((hash[i] & 0xff) + 256, 16).substring(1));
			}
			return key.toString();
		} catch (Exception e) {
			throw new IllegalStateException("SHA-256 unavailable", e);
		}
	}
}
