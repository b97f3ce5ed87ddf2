/*
 * Encrypts a JSON string with AES under a 32-character key cut by buildKey from a fixed string,
 * returning null on failure.
 */
package jp.co.pelberix.monsterfrontierProduct.download;

/**
 * 文字列をAESで暗号化するクラス
 *
 */
public class KeyEncryptor {

  public static final String encryptPayload(final String rawJson) {
    return CryptoUtil.encryptAes(rawJson, DeviceUtil.buildKey("REPLACE_WITH_KEY_MATERIAL_OF_AT_LEAST_32_CHARS"));
  }
}
