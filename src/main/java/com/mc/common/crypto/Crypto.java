package com.mc.common.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts passwords for the access server: AES with the client's built-in key, as Base64 text. */
public class Crypto {
	private static final byte[] KEY = "mc-device-client".getBytes(StandardCharsets.US_ASCII);

	public static String encryptString(String text) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
	}
}
