/*
 * A plain data holder for one stored order; InitTask reads its signedData and signature to verify
 * the purchase again.
 */
package jp.co.pelberix.monsterfrontierProduct;

public class OrderRecord {
    public String orderId;
    public int flags;
    public int state;
    public String productId;
    public String purchaseToken;
    public int id;
    public String signedData;
    public String signature;
    public int completionFlag;
}
