/*
 * Encrypts and decrypts text with AES in CBC mode with padding, through the SpongyCastle
 * lightweight API. encrypt and decrypt convert between UTF-8 text and bytes, call encryptBytes or
 * decryptBytes, and carry the cipher text as single-line Base64. Each byte method builds a fresh
 * cipher, so calls share no state. xorBytes is a separate byte helper.
 */
package app.attend.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.Arrays;

import kr.ac.welvonix.attend.SLog;

import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESFastEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public abstract class AesCipher {

	static{
		// Runs once when the class loads; addProvider returns -1 and changes nothing if the
		// provider is already installed.
		Security.addProvider(new BouncyCastleProvider());  
	}
	  
	/**
	 * The UTF-8 key must be 16, 24 or 32 bytes long, the only key sizes AES accepts. A 5-byte text
	 * becomes one 16-byte block, which is 24 Base64 characters.
	 */
	public static String encrypt(String plainText, String keyString)throws UnsupportedEncodingException, InvalidCipherTextException {
		
		if(keyString.length()==0) throw new NullPointerException("key String is null");
		if(plainText.length()==0) throw new NullPointerException("plain Text is null");

		byte[] keyStringBytes = keyString.getBytes("UTF-8");
		
        SLog.v("Aes256InSpongy", "plainText =" + plainText);
        
        byte[] plain = plainText.getBytes("UTF-8");

        byte[] enc = encryptBytes(keyStringBytes, plain);
        
        
        SLog.v("Aes256InSpongy", "enc="+HexCodec.encode(enc));

        String encrypedValue = Base64.encodeToString(enc, Base64.NO_WRAP);
        
        SLog.v("Aes256InSpongy", "encrypedValue =" + encrypedValue);
        
		return encrypedValue;
	}
	
	public static String decrypt(String base64Data, String keyString)throws UnsupportedEncodingException, InvalidCipherTextException {
		String decrypedValue = null;
		
		if(base64Data.length()==0) throw new NullPointerException("base64 Data is null");
		if(keyString.length()==0) throw new NullPointerException("key String is null");
		
		byte[] keyStringBytes = keyString.getBytes("UTF-8");
		
		SLog.v("Aes256InSpongy", "base64Data =" + base64Data);

        byte[] enc = Base64.decode(base64Data, Base64.NO_WRAP);

		byte[] decryptedText = decryptBytes(keyStringBytes, enc);
		
        decrypedValue = new String(decryptedText,"UTF-8");

        SLog.v("Aes256InSpongy", "decrypedValue =" + decrypedValue);
        
        return decrypedValue;
	}
	
	public static byte[] encryptBytes(byte[] keyBytes, byte[] inputBytes)
			throws InvalidCipherTextException {

		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESFastEngine()));

		byte[] ivBytes = new byte[16]; // 16 bytes IV
		
		Arrays.fill(ivBytes, (byte) 0);

		// decryptBytes must build an IV with the same bytes, or the first decrypted block comes
		// out garbled.
		cipher.init(true, new ParametersWithIV(new KeyParameter(keyBytes), ivBytes));

		// This size is exact for encryption. Input that already fills whole blocks gets a full
		// padding block, so 16 input bytes give 32 output bytes.
		byte[] outbut = new byte[cipher.getOutputSize(inputBytes.length)];

		int bytesWrittenOut = cipher.processBytes(inputBytes, 0, inputBytes.length, outbut, 0);
		
		cipher.doFinal(outbut, bytesWrittenOut);
		
		return outbut;
	}
	
	public static byte[] decryptBytes(byte[] keyBytes, byte[] inputBytes)
			throws InvalidCipherTextException {

		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESFastEngine()));

		byte[] ivBytes = new byte[16]; // 16 bytes IV
		cipher.init(false, new ParametersWithIV(new KeyParameter(keyBytes), ivBytes));
		
		byte[] outbut = new byte[cipher.getOutputSize(inputBytes.length)];

		int bytesWrittenOut = cipher.processBytes(inputBytes, 0, inputBytes.length, outbut, 0);
		
		bytesWrittenOut += cipher.doFinal(outbut, bytesWrittenOut);
  
        // When decrypting, getOutputSize is only an upper bound. Trimming to bytesWrittenOut drops
        // the padding that doFinal stripped, so 32 cipher bytes ending in 11 padding bytes give 21
        // bytes.
        final byte[] resultArray = Arrays.copyOf(outbut, bytesWrittenOut);

		return resultArray;
	}
	
	
	/**
	 * XORs the overlapping positions into an array as long as the longer input, and accepts the
	 * arguments in either order. Inputs of 4 and 2 bytes give 4 bytes, with indexes 2 and 3 left
	 * 0.
	 */
	public static byte[] xorBytes(byte[] base, byte[] key){
		
		// base 가 더 긴 배열이 되도록 맞춘다
		if(base.length<=key.length){

			byte[] temp = base;
	    	
	    	base = key;
	    	key = temp;
		}
		
		SLog.v("", "key length = "+base.length);
		
		byte[] output = new byte[base.length];
    	
		for(int i=0; i<key.length; i++)
    	{
			output[i] = (byte) (base[i] ^ key[i]);
    	}

		return output;
	}

}
