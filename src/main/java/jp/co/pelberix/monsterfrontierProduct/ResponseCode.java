/*
 * Billing response codes indexed by ordinal, so the order of the constants must match the numbers
 * the service sends.
 */
package jp.co.pelberix.monsterfrontierProduct;

public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static ResponseCode fromCode(int code) {
        ResponseCode[] values = values();
        // Codes outside 0 to 6, such as -1 or 9, give RESULT_ERROR instead of throwing.
        if (code < 0 || code >= values.length) {
            return RESULT_ERROR;
        }
        return values[code];
    }
}
