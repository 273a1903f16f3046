/*
 * Checks how a reply envelope is parsed: reply() encrypts the header with the day's key and stores
 * a SHA-1 hex digest as its enc, and the test feeds two replies to the parser. When the digest is
 * of the body that was sent, the header's resCd and the body come through as sent. When the digest
 * is of different text, the header's resCd is replaced by 000016.
 */
package kr.ac.welvonix.attend.protocol;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.attend.util.AesCipher;
import app.attend.util.MessageParserFactory;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.utils.EncryptionKeyStore;

/** The reply envelope: header under the day's key, body accepted only when its SHA-1 is the header's enc. */
@RunWith(RobolectricTestRunner.class)
public class ResponseMessageTest {

	/**
	 * Builds the JSON a server would send. The digest is taken of hashedBody, not body, so one
	 * argument controls whether the two agree.
	 */
	private static String reply(String body, String hashedBody) throws Exception {
		StringBuilder enc = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(hashedBody.getBytes(StandardCharsets.UTF_8))) {
			// "%02x" keeps a leading zero, so 0x0a becomes "0a" and a SHA-1 digest always gives 40
			// hex characters.
			enc.append(String.format("%02x", b));
		}
		// Pattern "D" is the day of the year, so on the 32nd day this asks for key 32. A run that
		// crosses midnight could encrypt under one day's key and parse under the next.
		String key = new EncryptionKeyStore().getSecretKey(Integer.parseInt(new SimpleDateFormat("D").format(new Date())));
		String header = "{\"trVer\":\"1.0.1\",\"trId\":\"A001\",\"resCd\":\"000000\",\"resMsg\":\"ok\",\"enc\":\"" + enc + "\"}";
		com.google.gson.JsonObject o = new com.google.gson.JsonObject();
		o.addProperty("header", AesCipher.encrypt(header, key));
		o.addProperty("body", body);
		return o.toString();
	}

	@Test
	public void bodyIsTakenOnlyWhenItsHashMatchesTheHeader() throws Exception {
		String body = "{\"authType\":\"1\",\"lectureId\":\"L100\"}";
		// Here the digest is of the same text, so the parser accepts the body.
		ResponseMessage ok = MessageParserFactory.createMessageParser().fromJson(reply(body, body), ResponseMessage.class);
		assertEquals("000000", ok.getHeader().resCd);
		// The body comes back as a ResLogin carrying the sent authType.
		assertEquals("1", ((ResLogin) ok.getBody()).authType);

		// Only authType changes, from "1" to "3", while the header's enc is still the digest of
		// the original body.
		String forged = body.replace("\"1\"", "\"3\"");
		ResponseMessage refused = MessageParserFactory.createMessageParser().fromJson(reply(forged, body), ResponseMessage.class);
		assertEquals("000016", refused.getHeader().resCd);
	}
}
