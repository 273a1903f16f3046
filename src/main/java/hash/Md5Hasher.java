/*
 * Hashes a string with MD5 and renders the 128-bit digest in base 36, as the absolute value of a
 * signed BigInteger.
 */
package hash;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.nostra13.universalimageloader.utils.L;

public class Md5Hasher implements StringHasher {
  private byte[] md5(byte[] key) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(key);
      return digest.digest();
    } catch (NoSuchAlgorithmException e) {
      L.e(e);
    }
    return null;
  }

  @Override
  public String hash(String key) {
    // getBytes uses the platform default charset, so a non-ASCII key can give different bytes on
    // different systems.
    byte[] bytes = md5(key.getBytes());
    BigInteger result = new BigInteger(bytes);
    // The sign and any leading zero digits are dropped, so the output length varies, up to 25
    // base-36 digits.
    return result.abs().toString(36);
  }
}
