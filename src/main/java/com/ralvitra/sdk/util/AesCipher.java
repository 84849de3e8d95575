/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding; decrypt reverses
 * encrypt when given the same key and IV.
 */
package com.ralvitra.sdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密解密
 */
public class AesCipher {

    public static byte[] encrypt(byte[] data, byte[] rawKey, byte[] iv) throws Exception {

        // The key must be 16, 24 or 32 bytes and the IV 16 bytes. Output grows to the next
        // multiple of 16, so 20 input bytes become 32 and 16 bytes also become 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] result = cipher.doFinal(data);
        return result;
    }

    public static byte[] decrypt(byte[] encrypted, byte[] rawKey, byte[] iv) throws Exception{
    	Cipher cipher =Cipher.getInstance("AES/CBC/PKCS5Padding");
    	SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");  
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);    
    	cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
    	// A wrong key or damaged data usually fails the padding check here and throws.
    	byte[] original = cipher.doFinal(encrypted);
    	
    	return original;
    }
}
