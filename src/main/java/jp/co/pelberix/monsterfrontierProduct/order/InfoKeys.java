/*
 * Holds two info key name strings in a public, reassignable static array.
 */
package jp.co.pelberix.monsterfrontierProduct.order;

/**
 * DB参照用 インフォンキーを保持
 */
public class InfoKeys {

    private static final String TAG = InfoKeys.class.getSimpleName();

    public static String[] INFO_KEYS = {"info_1", "info_2"};
}
