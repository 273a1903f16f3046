/*
 * Checks that AesCipher round-trips text, including non-ASCII, with one key and does not give back
 * the plain text under another key.
 */
package app.attend.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

	@Test
	public void encryptedTextDecryptsWithTheSameKeyOnly() throws Exception {
		String key = "0123456789abcdef0123456789abcdef";
		String plain = "{\"trId\":\"A001\",\"loginId\":\"학생\"}";
		String enc = AesCipher.encrypt(plain, key);
		assertNotEquals(plain, enc);
		assertEquals(plain, AesCipher.decrypt(enc, key));
		// A wrong key may throw or return other text; both outcomes pass, since a throw leaves
		// other null.
		String other = null;
		try {
			other = AesCipher.decrypt(enc, "fedcba9876543210fedcba9876543210");
		} catch (Exception expected) {
		}
		assertNotEquals(plain, other);
	}
}
