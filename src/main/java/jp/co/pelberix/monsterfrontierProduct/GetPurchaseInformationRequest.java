/*
 * Sends GET_PURCHASE_INFORMATION for the notification ids the store announced. The request carries
 * a fresh nonce, so NonceChecker.verifyPurchase can accept the signed reply.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * GET_PURCHASE_INFORMATION for the notifications the store announced.
 */
class GetPurchaseInformationRequest extends BillingRequest {
    final String[] notifyIds;

    public GetPurchaseInformationRequest(AppService appService, int startId, String[] notifyIds) {
        super(appService, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        // The array is stored by reference and sent exactly as the caller passed it.
        request.putStringArray("NOTIFY_IDS", this.notifyIds);
        return sendWithNonce(request, "getPurchaseInformation");
    }
}
