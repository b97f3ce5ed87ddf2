/*
 * Maps integer state codes by ordinal, from 0 PURCHASED to 2 REFUNDED. Any other code, such as 7,
 * becomes CANCELED.
 */
package jp.co.pelberix.monsterfrontierProduct;

public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    public static PurchaseState fromCode(int code) {
        PurchaseState[] values = values();
        if (code < 0 || code >= values.length) {
            return CANCELED;
        }
        return values[code];
    }
}
