/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both methods build the key and the IV from the same two fixed fields,
 * converted with the caller's charset. Text encoded by base64Encode therefore decodes with
 * base64Decode only when the same charset is given. Each method returns an empty string when
 * anything throws.
 */
package com.selralin.examclient.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/***
 * DES加密解密类
 * 
 */
public class MyEncryption {
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
	/**
	 * DESKeySpec uses the first 8 bytes of this as the key, and DES-CBC needs an IV of exactly 8
	 * bytes, so these strings must stay 8 bytes long in the charset used.
	 */
	private final String key;
	private final String iv;

	public MyEncryption() {
		key = "examclnt"; // DES密钥和向量均为8位
		iv = "selralin";
	}

	public String base64Encode(String s, String encode) {
		String encryptedData = "";
		try {
			Cipher enCipher = Cipher.getInstance(TRANSFORMATION);
			DESKeySpec desKS = new DESKeySpec(key.getBytes(encode));
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = skf.generateSecret(desKS);
			IvParameterSpec ivs = new IvParameterSpec(iv.getBytes(encode));
			enCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivs);
			byte[] encryptedData1 = enCipher.doFinal(s.getBytes(encode));
			// Base64.DEFAULT wraps lines and adds a trailing newline; decoding with DEFAULT
			// accepts that layout.
			encryptedData1 = android.util.Base64.encode(encryptedData1,
					android.util.Base64.DEFAULT);
			encryptedData = new String(encryptedData1,encode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedData;
	}

	public String base64Decode(String b64, String encode) {
		String decryptedData = "";
		try {
			byte[] bytesrc = android.util.Base64.decode(b64.getBytes(encode),
					android.util.Base64.DEFAULT);

			byte[] rgbKey = key.getBytes(encode);
			byte[] rgbIV = iv.getBytes(encode);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			DESKeySpec dks = new DESKeySpec(rgbKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			IvParameterSpec ivSpec = new IvParameterSpec(rgbIV);

			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			// A wrong key, damaged Base64 or bad padding throws here, and the method returns an
			// empty string.
			byte[] retByte = cipher.doFinal(bytesrc);
			decryptedData = new String(retByte, encode);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return decryptedData;
	}
}
