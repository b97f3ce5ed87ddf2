/*
 * Static helpers that turn a string into a lowercase hex digest or into Base64 AES ciphertext,
 * signalling failure by returning null instead of throwing.
 */
package jp.co.pelberix.monsterfrontierProduct.download;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号系ユーティリティクラス
 * 
 */
public class CryptoUtil {

	/**
	 * ハッシュ値の算出
	 * 
	 * @param input
	 *            対象文字列
	 * @param algorithm
	 *            アルゴリズム("MD5"など)
	 * @return ハッシュ値( 失敗した場合は null )
	 */
	public static final String digest(final String input, final String algorithm) {
		if (input == null || algorithm == null) { return null; }

		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		md.reset();
		md.update(input.getBytes());

		byte[] digest = md.digest();
		StringBuffer buf = new StringBuffer();
		for (byte b : digest) {
			// Each byte becomes two hex digits, high nibble first, masked so sign extension cannot
			// leak in; byte 0x0A gives "0" then "a", so leading zeros are kept.
			buf.append(Integer.toHexString(0xf & (b >> 4)));
			buf.append(Integer.toHexString(0xf & b));
		}
		return buf.toString();
	}

	/**
	 * 共通鍵暗号の暗号化(AES/ECB/PKCS5Padding)
	 * 
	 * @param input
	 *            対象文字列
	 * @param key
	 *            暗号化鍵
	 * @return 暗号文( 失敗した場合は null )
	 */
	public static final String encryptAes(final String input, final String key) {
		// AES only accepts 16, 24 or 32 key bytes; any other length makes init throw, which is
		// swallowed and yields null.
		byte[] keyBytes = key.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
		String base64 = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// Without NO_WRAP, the Base64 output may contain line breaks.
			base64 = Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.DEFAULT);
		} catch (Exception e) {}
		return base64;
	}
}
