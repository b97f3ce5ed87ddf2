package jp.co.pelberix.monsterfrontierProduct;

/**
 * Carries one billing result to PurchaseObserver.onBillingError on the handler thread. All values
 * are captured when it is constructed.
 */
class BillingErrorRunnable implements Runnable {
  final PurchaseObserver observer;

  private final PurchaseState error;

  private final String sku;

  private final int responseCode;

  private final long requestId;

  private final String extra;

  BillingErrorRunnable(PurchaseObserver paramPurchaseObserver, PurchaseState error, String sku, int responseCode, long requestId, String extra) {
    this.observer = paramPurchaseObserver;
    this.error = error;
    this.sku = sku;
    this.responseCode = responseCode;
    this.requestId = requestId;
    this.extra = extra;
  }

  @Override
  public void run() {
    this.observer.onBillingError(error, this.sku, this.responseCode, this.requestId, this.extra);
  }
}
