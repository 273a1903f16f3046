/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters; CryptoUtils
 * builds its key with it.
 */
package app.attend.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    private MessageDigest digest = null;

    public Md5Hasher() {
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public String hexDigest(String plainText) throws UnsupportedEncodingException {
        StringBuffer hexString = new StringBuffer();
        digest.update(plainText.getBytes("UTF-8"));
        byte[] hash = digest.digest();
        for (int i = 0; i < hash.length; i++) {
            // Adding 256 forces three hex digits, and substring(1) keeps the last two with zero
            // padding: byte 0x0a gives "10a", then "0a".
            hexString.append(Integer.toString((hash[i] & 0xff) + 256, 16).substring(1));
        }
        return hexString.toString();
    }
}
