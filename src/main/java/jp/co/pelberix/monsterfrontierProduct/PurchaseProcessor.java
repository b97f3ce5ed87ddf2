/*
 * Records one purchase state and, for a purchased state, reports it to measurement services.
 * ResponseHandler.handlePurchase starts run on its own thread. run writes and closes the database
 * first, then forwards to the current observer while holding the ResponseHandler class lock. Only
 * when an observer is set and the ordinal is 0 does it call a_2.a with 5, send LTV conversion 388
 * and send an analytics event.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;

// 購入状態を記録し、購入完了時は計測を送信する
class PurchaseProcessor implements Runnable {
    private final Context context;
    private final PurchaseState purchaseState;
    private final long purchaseTime;
    private final String sku;
    private final String orderId;
    private final String developerPayload;

    PurchaseProcessor(Context context, String orderId, String sku, PurchaseState purchaseState, long purchaseTime, String developerPayload) {
        this.context = context;
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    @Override
    public void run() {
        PurchaseDatabase database = new PurchaseDatabase(this.context);
        // The database is updated before the observer hears anything; the returned value becomes
        // postPurchaseStateChange's quantity.
        int quantity = database.updatePurchase(this.orderId, this.sku, this.purchaseState, this.purchaseTime, this.developerPayload);

        database.close();
        // This is the same monitor used by ResponseHandler's static synchronized setObserver and
        // clearObserver, so the observer cannot change between the null check and the call.
        synchronized (ResponseHandler.class) {
            // With no observer nothing is reported, not even the measurements below, although the
            // database write has already happened.
            if (ResponseHandler.observer != null) {
                ResponseHandler.observer.postPurchaseStateChange(this.purchaseState, this.sku, quantity, this.purchaseTime, this.developerPayload);
                Log.d(getClass().getName(), "コイン購入判定 purchaseState.ordinal() : " + this.purchaseState.ordinal());
                Log.d(getClass().getName(), "0:purchased  1:canceled  2:refunded");
                // Ordinal 0 is PurchaseState's first constant, which the log line above names
                // purchased.
                if (this.purchaseState.ordinal() == 0) {
                    Log.d(getClass().getName(), "CAMP計測（コイン購入） start");
                    // CV_Tag購入金額パラメーター
                    Map mParametersStart = new LinkedHashMap();

                    Log.d(getClass().getName(), "購入金額 : " + ResponseHandler.normalizePrice(this.sku));
                    // The amount comes from the sku. Example: "coin_600" gives "600".
                    mParametersStart.put("prc", ResponseHandler.normalizePrice(this.sku));
                    // CV_Tagユーザーパラメーター
                    Log.d(getClass().getName(), "ユーザーID : " + MonfroActivity.viewerId);
                    mParametersStart.put("ex1", MonfroActivity.viewerId);
                    // This call sits outside the try below, so an exception here ends the thread.
                    jp.co.d.a.c.a_2.a(this.context, 5, mParametersStart);
                    Log.d(getClass().getName(), "CAMP計測（コイン購入） end");

                    Log.d(getClass().getName(), "FOX成果地点（コイン購入） start");
                    try {
                        Log.d(getClass().getName(), "FOX成果地点（コイン購入） start");
                        AdManager adManager = new AdManager(this.context.getApplicationContext());
                        LtvManager ltvManager = new LtvManager(adManager);
                        // For an sku with no known amount, normalizePrice returns the empty string
                        // and parseInt throws NumberFormatException. The catch then logs it and
                        // skips the rest of this block.
                        ltvManager.addParam("_price", Integer.parseInt(ResponseHandler.normalizePrice(this.sku)));
                        ltvManager.sendLtvConversion(388, MonfroActivity.viewerId);
                        Log.d(getClass().getName(), "FOX Price" + Integer.parseInt(ResponseHandler.normalizePrice(this.sku)));
                        Log.d(getClass().getName(), "FOX ViewerId" + MonfroActivity.viewerId);
                        // Example: sku coin_600 gives label 600コイン, value 600.0, quantity 1 and
                        // currency JPY.
                        AnalyticsManager.sendEvent(this.context, "コイン購入", "コイン", this.orderId, this.sku, ResponseHandler.priceLabel(this.sku), Double.parseDouble(ResponseHandler.normalizePrice(this.sku)), 1, "JPY");

                        Log.d(getClass().getName(), "FOX成果地点（コイン購入） end");
                    }
                    catch (Exception e) {
                        Log.e(getClass().getName(), "purchaseResponse() : FOX成果地点（コイン購入）: " + e.getMessage());
                    }
                }
            }
        }
    }
}
