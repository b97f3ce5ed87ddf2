package jp.co.pelberix.monsterfrontierProduct;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * GET_PURCHASE_INFORMATION for the notifications the store announced.
 */
class GetPurchaseInformationRequest extends BillingRequest {
    final String[] notifyIds;
    long nonce;

    public GetPurchaseInformationRequest(AppService appService, int startId, String[] notifyIds) {
        super(appService, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected long run() throws RemoteException {
        nonce = NonceChecker.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", this.notifyIds);
        Bundle response = AppService.billingService.sendBillingRequest(request);
        logResponseCode("getPurchaseInformation", response);
        long id = response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
        if (id < 0) {
            NonceChecker.removeNonce(nonce);
        }
        return id;
    }
}
