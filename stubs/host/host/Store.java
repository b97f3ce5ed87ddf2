/*
 * Stand-in for the store's billing service, bound in place of com.android.vending. Each request
 * gets RESPONSE_CODE 0 and a new REQUEST_ID, then a RESPONSE_CODE broadcast for that id as the
 * store sends it: RESULT_OK, except a purchase, which stays unpaid (RESULT_USER_CANCELED).
 * It never sends IN_APP_NOTIFY or PURCHASE_STATE_CHANGED itself: only a test's own call does.
 */
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies are synchronous: the RESPONSE_CODE broadcast goes out before sendBillingRequest returns,
 * where the real store answers later.
 */
public class Store extends IMarketBillingService.Stub {
    public final List<Bundle> requests = new ArrayList<Bundle>();
    private final Context context;
    private long nextRequestId = 1;
    private long lastNonce;

    public Store(Context context) {
        this.context = context;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        requests.add(request);
        String method = request.getString("BILLING_REQUEST");
        if (request.containsKey("NONCE")) {
            lastNonce = request.getLong("NONCE");
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            return response;
        }
        long requestId = nextRequestId++;
        response.putLong("REQUEST_ID", requestId);
        int responseCode = 0;
        if ("REQUEST_PURCHASE".equals(method)) {
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0,
                    new Intent("com.android.vending.billing.PURCHASE"), 0));
            responseCode = 1;
        }
        context.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", responseCode));
        return response;
    }

    /** A test's own call: the store tells the app of an order, signed with the last nonce it got. */
    public String sendPurchaseState(String orderId, String productId, int purchaseState) {
        // lastNonce stays 0 until some request carries a NONCE.
        String signedData = "{\"nonce\":" + lastNonce + ",\"orders\":[{\"notificationId\":\"n-" + orderId
                + "\",\"orderId\":\"" + orderId + "\",\"packageName\":\"" + context.getPackageName()
                + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":" + purchaseState + "}]}";
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", "c2lnbmF0dXJl"));
        return signedData;
    }
}
