/*
 * Follows a purchase from the page's call on the JsBridge registered as "android_api". It goes
 * through the billing requests recorded by host.store and the purchase state the store sends back.
 * It ends with verification on host.server and the order rows read through OrderDao. host.advance
 * and host.settle move the delayed verify and the activity lifecycle forward, so order checks come
 * after them; storeRequest and order only look up what was recorded.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.ArrayList;

import host.AppHost;
import jp.co.pelberix.monsterfrontierProduct.order.OrderDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** In-app purchase, from the page's request to the completed order. */
public class PurchaseTest extends Hosted {

    private JsBridge bridge(MonfroActivity activity) {
        return (JsBridge) shadowOf(web(activity)).getJavascriptInterface("android_api");
    }

    /**
     * Returns the last recorded request whose BILLING_REQUEST equals method, or null if there is
     * none.
     */
    private Bundle storeRequest(String method) {
        Bundle found = null;
        for (Bundle request : host.store.requests) {
            if (method.equals(request.getString("BILLING_REQUEST"))) {
                found = request;
            }
        }
        return found;
    }

    private OrderRecord order(String orderId) {
        ArrayList orders = new OrderDao().getOrdersByOrderId(host.app, orderId);
        // getOrdersByOrderId gives null when no row exists, which is passed on; otherwise only the
        // first row is used.
        return orders == null ? null : (OrderRecord) orders.get(0);
    }

    @Test
    public void aPurchaseRequestGoesToTheStoreWhichLeavesItUnpaid() {
        MonfroActivity activity = main();
        bridge(activity).getPurchaseParam("coin_300");
        host.settle();

        Bundle request = storeRequest("REQUEST_PURCHASE");
        assertEquals("coin_300", request.getString("ITEM_ID"));
        assertEquals(host.app.getPackageName(), request.getString("PACKAGE_NAME"));
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // After the request is sent, no request is left tracked by id and no order is stored,
        // since the store has not reported payment.
        assertTrue(AppService.requestsById.isEmpty());
        assertNull(new OrderDao().getUncompletedOrders(host.app));
    }

    @Test
    public void withoutNetworkOrBillingThePurchaseSaysWhy() {
        // When the billing bind fails, the not-supported message is shown. With no active network,
        // the dialog title is the connection error. In neither case does a purchase request reach
        // the store.
        shadowOf(host.app).declareActionUnbindable(AppHost.BILLING_BIND);
        MonfroActivity activity = main();
        bridge(activity).getPurchaseParam("coin_300");
        assertEquals(host.app.getString(R.string.dialog_msg_billing_no_suport), message(alert()));

        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        bridge(activity).getPurchaseParam("coin_300");
        assertEquals(host.app.getString(R.string.dialog_title_connection_error), title(alert()));
        assertNull(storeRequest("REQUEST_PURCHASE"));
    }

    @Test
    public void aPaidOrderIsVerifiedWithTheServerAndCompleted() {
        main();
        // A notify broadcast with an id makes the app ask the store for GET_PURCHASE_INFORMATION.
        host.app.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n-1"));
        host.settle();
        assertNotNull(storeRequest("GET_PURCHASE_INFORMATION"));

        // The order is marked paid before the state arrives, so the verify run one second later
        // finds it paid. The order completes, a toast confirms it, and the verify request carries
        // the store's signature.
        host.server.markPaid("order-1");
        host.store.sendPurchaseState("order-1", "coin_300", 0);
        host.advance(1000);

        assertEquals(1, order("order-1").completionFlag);
        assertEquals("購入完了しました。", ShadowToast.getTextOfLatestToast());
        assertEquals("c2lnbmF0dXJl", lastRequest("/android_api/android_verify").params.get("signature"));
    }

    @Test
    public void anUnpaidOrderStaysOpenUntilTheMainScreenVerifiesItPaid() {
        main();
        host.store.sendPurchaseState("order-2", "coin_100", 0);
        host.advance(1000);
        // While the server does not list the order as paid, it stays at completionFlag 0. Pausing
        // and resuming the main screen verifies it again and completes it.
        assertEquals(0, order("order-2").completionFlag);

        host.server.markPaid("order-2");
        host.stack.get(0).pause().resume();
        host.settle();
        assertEquals(1, order("order-2").completionFlag);
        assertNull(new OrderDao().getUncompletedOrders(host.app));
    }

    @Test
    public void theProcessorRecordsAPurchaseAndReportsItToTheTrackers() throws Exception {
        main();
        ResponseHandler.handlePurchase(host.app, PurchaseState.PURCHASED, "coin_600", "order-3", 1L, null);
        // Polls up to 100 times at 20 ms, about two seconds, because the analytics line may appear
        // after handlePurchase returns. The other log tags are checked only after that.
        for (int i = 0; i < 100 && !logged("AnalyticsSdk", "purchase"); i++) {
            Thread.sleep(20);
        }
        assertTrue(logged("CampaignSdk", "code 5 {prc=600"));
        assertTrue(logged("FoxSdk", "param _price=600"));
        assertTrue(logged("FoxSdk", "conversion 388"));
        assertTrue(logged("AnalyticsSdk", "purchase コイン購入 coin_600 600.0 JPY"));
        PurchaseDatabase history = new PurchaseDatabase(host.app);
        // Another coin_600 purchase now counts 2, which shows that handlePurchase recorded order-3
        // in the history.
        assertEquals(2, history.updatePurchase("order-4", "coin_600", PurchaseState.PURCHASED, 2L, null));
        history.close();
    }
}
