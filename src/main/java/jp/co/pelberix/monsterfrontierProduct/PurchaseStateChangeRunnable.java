/*
 * Packs the arguments of one onPurchaseStateChange call, so that the call can be made later on
 * whichever thread runs this Runnable, such as a handler's.
 */
package jp.co.pelberix.monsterfrontierProduct;

/**
 * Carries one purchase state change to PurchaseObserver.onPurchaseStateChange on the handler
 * thread. All values are captured when it is constructed.
 */
class PurchaseStateChangeRunnable implements Runnable {
  /**
   * Strongly referenced for as long as the Runnable waits in a queue.
   */
  final PurchaseObserver observer;

  private final PurchaseState purchaseState;

  private final String itemId;

  private final int quantity;

  private final long purchaseTime;

  private final String developerPayload;

  PurchaseStateChangeRunnable(PurchaseObserver observer, PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
    this.observer = observer;
    this.purchaseState = purchaseState;
    this.itemId = itemId;
    this.quantity = quantity;
    this.purchaseTime = purchaseTime;
    this.developerPayload = developerPayload;
  }

  @Override
  public void run() {
    this.observer.onPurchaseStateChange(this.purchaseState, this.itemId, this.quantity, this.purchaseTime, this.developerPayload);
  }
}
