/*
 * Contract for turning a string key into another string, as Md5Hasher does with a digest.
 */
package hash;

public interface StringHasher {
  String hash(String key);
}
