/*
 * Holds -1, the request id billing requests return when none exists.
 */
package jp.co.pelberix.monsterfrontierProduct;

public class BillingConstants {
    public static long defaultRequestId = -1;
}
