package com.prinofen.apis.lib.net;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and the AES cipher that the requests' credential and partner blocks are built with.
 */
public final class Parser {

	/**
	 * MD5 digest.
	 */
	public byte[] hash(byte[] data) {
		return digest("MD5", data);
	}

	/**
	 * SHA-1 digest; there is no key.
	 */
	public byte[] encrypt(byte[] data) {
		return digest("SHA-1", data);
	}

	/**
	 * AES (ECB, PKCS5 padding) under the MD5 of key, as Base64 text.
	 */
	public String encrypt(byte[] key, byte[] content) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash(key), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(content));
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
