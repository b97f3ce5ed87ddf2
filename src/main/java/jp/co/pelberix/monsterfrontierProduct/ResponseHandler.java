/*
 * A static hub between billing code and the UI. It holds one PurchaseObserver and forwards billing
 * responses, pending intents and billing support to it, doing nothing or logging when none is set.
 * Purchase states instead go to a new PurchaseProcessor thread, which takes the class lock that
 * setObserver and clearObserver also hold.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// 課金処理を行う
public class ResponseHandler {
    static PurchaseObserver observer;

    /**
     * Amounts are tested from largest to smallest by substring, and the order matters: coin_1000
     * also contains 100, but the 1000 test matches first. An sku with no listed amount returns the
     * empty string, and a null productId throws NullPointerException.
     */
    public static String normalizePrice(String productId) {
        String iapCurrency;
        if (productId.indexOf("8900") >= 0) {
            iapCurrency = "8900";
        } else if (productId.indexOf("4500") >= 0) {
            iapCurrency = "4500";
        } else if (productId.indexOf("2900") >= 0) {
            iapCurrency = "2900";
        } else if (productId.indexOf("1900") >= 0) {
            iapCurrency = "1900";
        } else if (productId.indexOf("1000") >= 0) {
            iapCurrency = "1000";
        } else if (productId.indexOf("600") >= 0) {
            iapCurrency = "600";
        } else if (productId.indexOf("300") >= 0) {
            iapCurrency = "300";
        } else if (productId.indexOf("100") >= 0) {
            iapCurrency = "100";
        } else {
            iapCurrency = "";
        }
        return iapCurrency;
    }


    public static void dispatchPendingIntent(PendingIntent pendingIntent, Intent intent) {
        // Without an observer the intent is dropped after a log line.
        if (observer == null) {
            Log.d("ResponseHandler", "UI is not running");
        } else {
            observer.startPendingIntent(pendingIntent, intent);
        }
    }


    public static void onPurchaseResponse(Context context, PurchaseRequest request, ResponseCode responseCode) {
        if (observer != null) {
            observer.onPurchaseResponse(request, responseCode);
        }
    }

    public static void onRestoreResponse(Context context, RestoreTransactionsRequest request, ResponseCode responseCode) {
        if (observer != null) {
            observer.onRestoreResponse(request, responseCode);
        }
    }

    /**
     * Each purchase runs on its own new thread.
     */
    public static void handlePurchase(Context context, PurchaseState purchaseState, String sku, String orderId, long purchaseTime, String developerPayload) {
        // There is no pool and no ordering, so two purchases may finish in either order.
        new Thread(new PurchaseProcessor(context, orderId, sku, purchaseState, purchaseTime, developerPayload)).start();
    }

    public static synchronized void setObserver(PurchaseObserver observer) {
    	ResponseHandler.observer = observer;
    }

    public static void onBillingSupported(boolean supported) {
        if (observer != null) {
            observer.onBillingSupported(supported);
        }
    }

    /**
     * The argument is not compared, so any current observer is cleared.
     */
    public static synchronized void clearObserver(PurchaseObserver observer) {
        ResponseHandler.observer = null;
    }

    static String priceLabel(String productId) {
        // Example: coin_300 gives 300コイン, and an unknown sku gives just コイン.
        return normalizePrice(productId) + "コイン";
    }
}
