/*
 * Sends a purchase request for one item to the billing service, starts the purchase intent it
 * returns, and records the service's request id. The later outcome goes to
 * ResponseHandler.onPurchaseResponse. A response without an intent makes run return -1 and launch
 * nothing.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class PurchaseRequest extends BillingRequest {
    final AppService service;
    public final String developerPayload;
    public final String itemId;

    public PurchaseRequest(AppService appService, String itemId, String developerPayload) {
        super(appService, -1);
        this.service = appService;
        this.itemId = itemId;
        this.developerPayload = developerPayload;
    }

    @Override
    protected void onResultReceived(ResponseCode responseCode) {
        ResponseHandler.onPurchaseResponse(this.service, this, responseCode);
    }

    @Override
    protected long run() throws RemoteException {
        long requestId;
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", this.itemId);
        // The payload is optional, and a null payload leaves the key out of the bundle.
        if (this.developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", this.developerPayload);
        }
        Bundle response = AppService.billingService.sendBillingRequest(request);
        PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
        // A missing PURCHASE_INTENT means the request failed, so AppService.lastRequestId keeps
        // its previous value.
        if (pendingIntent == null) {
            Log.e("AppService", "Error with requestPurchase");
            requestId = BillingConstants.defaultRequestId;
        } else {
            // The purchase screen is started before the id is stored.
            ResponseHandler.dispatchPendingIntent(pendingIntent, new Intent());
            // getLong without a default yields 0 when REQUEST_ID is absent, while the next line
            // yields -1 in that case, so the stored and returned ids can differ.
            AppService.lastRequestId = response.getLong("REQUEST_ID");
            requestId = response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
        }
        return requestId;
    }
}
