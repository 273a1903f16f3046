/*
 * Encrypts and decrypts app data with AES, using a key built from the device UUID, and reports the
 * state of external storage. On the way in, encryptString turns text into UTF-8 bytes,
 * encryptBytes builds the key, cipherRead streams the bytes through an encrypting
 * CipherInputStream, and the result is hex-encoded. decryptString reverses this through HexCodec,
 * decryptBytes and cipherWrite. Both directions rebuild the key on every call from
 * CommonUtils.getDeviceUuid, so data encrypted under one UUID decrypts only where the same UUID is
 * returned. The class keeps no state, and the storage checks do not depend on the cipher code.
 */
package app.attend.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kr.ac.welvonix.attend.SLog;

public abstract class CryptoUtils {

    /**
     * Returns "" for empty input, for a null or empty decryption result and for any exception,
     * such as malformed hex, so callers cannot tell a failure from an empty plaintext.
     */
    public static String decryptString(Context context, String cipher) {
        if (TextUtils.isEmpty(cipher)) {
            return "";
        }

        try {
            byte[] rawBytes = HexCodec.decode(cipher);
            byte[] decBytes = decryptBytes(context, rawBytes);
            if (decBytes == null || decBytes.length <= 0) {
                return "";
            }

            // Decodes with the default charset, which on Android is UTF-8 and so matches the
            // encoding that encryptString uses.
            return new String(decBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null for null or empty input or when no device UUID is available; otherwise it
     * builds the key the same way as encryptBytes and decrypts the whole array in one pass.
     */
    public static byte[] decryptBytes(Context context, byte[] cipherBytes) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (cipherBytes == null || cipherBytes.length == 0) {
            return null;
        }
        String uuid = CommonUtils.getDeviceUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }

        Md5Hasher md5 = new Md5Hasher();
        // Dashes are removed before hashing, so the key is the 32-character MD5 hex of the bare
        // UUID, and its 32 UTF-8 bytes make a 256-bit AES key; encryptBytes must build the key
        // exactly the same way.
        String encUUID = md5.hexDigest(uuid.replace("-", ""));

        return cipherWrite(createDecryptCipher(encUUID), cipherBytes);
    }

    private static byte[] cipherWrite(Cipher cipher, byte[] bytes) throws IOException {
        // Set up output stream to receive decrypted plaintext bytes
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bCipherStream intercepts the bytes being written
        // with the output stream and decrypt them
        CipherOutputStream bCipherStream = new CipherOutputStream(out, cipher);
        // write bytes to handle content
        bCipherStream.write(bytes);
        // Closing is what finishes the cipher: it processes the last block and strips the PKCS7
        // padding, so reading the output before this line would miss the final plaintext bytes.
        bCipherStream.close();
        // returns the content of decrypted bytes
        byte[] decryptedBytes = out.toByteArray();
        return decryptedBytes;
    }

    public static String encryptString(Context context, String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }

        try {
            // The encoding is fixed to UTF-8 here; with 16-byte AES blocks and PKCS7 padding, 5
            // bytes of text encrypt to 16 bytes (32 hex characters), while exactly 16 bytes grow
            // to 32 bytes because a whole padding block is added.
            byte[] bytes = encryptBytes(context, raw.getBytes("UTF-8"));
            return HexCodec.encode(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Mirrors decryptBytes: it returns null for empty input or a missing UUID, and otherwise uses
     * the same derived key in encrypt mode.
     */
    public static byte[] encryptBytes(Context context, byte[] rawBytes) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        SLog.v("FileUtils", "++ encrypt byte data : " + rawBytes);
        if (rawBytes == null || rawBytes.length == 0) {
            return null;
        }
        String uuid = CommonUtils.getDeviceUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }

        Md5Hasher md5 = new Md5Hasher();

        String uuidStr = uuid.replace("-", "");
        SLog.v("FileUtils", "++ encrypt UUID");
        String encUUID = md5.hexDigest(uuidStr);
        SLog.v("FileUtils", "++ encrypt encUUID");

        return cipherRead(createEncryptCipher(encUUID), rawBytes);
    }

    private static byte[] cipherRead(Cipher cipher, byte[] bytes) throws IOException {
        // creating a bytes array input stream object
        ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
        // The bCipherStream intercepts the bytes being read
        // with the bIn(ByteArrayInputStream) and encrypt them
        CipherInputStream bCipherStream = new CipherInputStream(bIn,
                cipher);
        // Set up output stream to receive encrypted bytes
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Read bytes from the cipherstream and append it to output stream
        // object

        int b;
        // Reads one byte at a time until -1; once the source is drained the stream finishes the
        // cipher, so the padded final block arrives before the loop ends.
        while ((b = bCipherStream.read()) >= 0) {
            out.write(b);
        }
        // close the streams
        out.close();
        bCipherStream.close();
        // returns the content of encrypted bytes
        byte[] encBytes = out.toByteArray();
        SLog.v("FileUtils", "++ encrypt byte encData : " + encBytes);
        return encBytes;
    }

    /**
     * Returns null when the hex key is empty; both cipher builders must use the same
     * transformation and key bytes, or decryption cannot reverse encryption.
     */
    private static Cipher createDecryptCipher(String encUUID) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (TextUtils.isEmpty(encUUID)) {
            return null;
        }
        SecretKeySpec aesKey = new SecretKeySpec(encUUID.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey);

        return cipher;
    }

    private static Cipher createEncryptCipher(String encUUID) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (TextUtils.isEmpty(encUUID)) {
            return null;
        }
        SecretKeySpec aesKey = new SecretKeySpec(encUUID.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);

        return cipher;
    }

    /**
     * True only in the MEDIA_MOUNTED state; read-only media and every other state count as not
     * writable.
     */
    public static boolean isExternalStorageWritable() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    public static boolean isExternalStorageReadable() {
        // From API level Q onward this returns true without checking the storage state; on earlier
        // levels both mounted and read-only mounted media count as readable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can read the media
            mExternalStorageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }


}
