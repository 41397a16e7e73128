package utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed encoding of the password in account.conf and of the trial file. The encoded text is hex:
 * it holds no '=' and no line break. validateKey backs the registration dialog.
 */
public class encrypt {

	private byte[] key;

	public encrypt(String key) {
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	public String cryptStringEx(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return toHex(data);
	}

	private static String toHex(byte[] data) {
		StringBuilder res = new StringBuilder();
		for (byte b : data) {
			res.append(String.format("%02x", b & 0xff));
		}
		return res.toString();
	}

	public String decryptStringEx(String text) {
		String hex = text.trim();
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ key[i % key.length]);
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * True only for the code that this class derives from text.
	 */
	public static boolean validateKey(String text, String code) {
		if (text == null || code == null)
			return false;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec("three_discus_registration".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String derived = toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
			return MessageDigest.isEqual(derived.getBytes(StandardCharsets.UTF_8),
					code.trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException ex) {
			return false;
		}
	}
}
