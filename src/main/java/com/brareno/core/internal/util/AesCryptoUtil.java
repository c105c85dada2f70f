/*
 * SHA-1 and AES helpers. generateTimestampHash hex-encodes a SHA-1 of a timestamp followed by a
 * secret. encryptAes and decryptAes both turn a player id into a 128-bit key through deriveKey.
 * Both build the cipher from the same "AES" transformation string, so the provider default mode
 * and padding match on each side. As a result, ciphertext from encryptAes decrypts with decryptAes
 * when given the same id.
 */
package com.brareno.core.internal.util;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public final class AesCryptoUtil {

	/**
	 * Returns null instead of throwing when hashing fails; the failure is only logged as a
	 * warning.
	 */
	public static String generateTimestampHash(long timestamp, String secretKey) {
		String returnVal = null;
		try {
			String input = Long.toString(timestamp);
			input = input + secretKey;
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// getBytes uses the platform default charset, so a non-ASCII secret hashes according
			// to that charset.
			byte[] buffer = input.getBytes();
			byte[] digest = md.digest(buffer);
			int digestLen = digest.length;
			// Each digest byte becomes two hex characters, so SHA-1's 20 bytes give a 40-character
			// string.
			StringBuilder hexString = new StringBuilder(digestLen << 1);
			for (int i = 0; i < digestLen; i++) {
				// Masking before shifting avoids sign extension on negative bytes; for example,
				// byte 0xA3 is written as "a" then "3".
				hexString.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
				hexString.append(Character.forDigit(digest[i] & 0xf, 16));
			}
			returnVal = hexString.toString();
		} catch (Exception e) {
			Log.w("pplus", "generateTimestampHash");
		}
		return returnVal;
	}

	/**
	 * Checked crypto exceptions escape unchecked; the plaintext is decoded with the platform
	 * default charset.
	 */
	@SneakyThrows
	public static String decryptAes(String localPlayerId, byte[] cipherText) {
		byte[] pw = deriveKey(localPlayerId.getBytes());
		SecretKey key = new SecretKeySpec(pw, "AES");
		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.DECRYPT_MODE, key);
		byte[] clearText = aesCipher.doFinal(cipherText);
		return new String(clearText);
	}

	public static byte[] encryptAes(String localPlayerId, String clearText) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		byte[] pw = deriveKey(localPlayerId.getBytes());
		byte[] clearTextBytes = clearText.getBytes();
		return encryptWithKey(pw, clearTextBytes);
	}

	/**
	 * The same client key always gives the same 128-bit key. (A SHA1PRNG seeded with the key did
	 * not: the platform's SHA1PRNG ignores the seed, so data written could not be read back.)
	 */
	private static byte[] deriveKey(byte[] clientKey) throws NoSuchAlgorithmException {
		// SHA-256 yields 32 bytes, and copyOf keeps the first 16, which is exactly an AES-128 key.
		return java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(clientKey), 16);
	}

	private static byte[] encryptWithKey(byte[] aesKey, byte[] clearTextBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKey key = new SecretKeySpec(aesKey, "AES");
		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.ENCRYPT_MODE, key);
		return aesCipher.doFinal(clearTextBytes);
	}

	/**
	 * Performs the inverse of encryptWithKey, taking the raw key bytes directly instead of
	 * deriving them.
	 */
	private static byte[] decryptWithKey(byte[] aesKey, byte[] encryptedTextBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKey key = new SecretKeySpec(aesKey, "AES");
		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.DECRYPT_MODE, key);
		return aesCipher.doFinal(encryptedTextBytes);

	}
}
