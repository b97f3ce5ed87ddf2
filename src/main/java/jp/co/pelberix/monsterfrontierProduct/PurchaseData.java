/*
 * Plain holder that verifyPurchase fills with one order of the signed data; fields it does not set
 * stay null or 0.
 */
package jp.co.pelberix.monsterfrontierProduct;

/**
 * One order read from the store's signed data.
 */
class PurchaseData {
    PurchaseState purchaseState;
    String notificationId;
    String productId;
    String orderId;
    long purchaseTime;
    String developerPayload;
}
