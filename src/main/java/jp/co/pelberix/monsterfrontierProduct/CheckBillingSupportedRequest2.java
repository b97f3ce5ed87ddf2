package jp.co.pelberix.monsterfrontierProduct;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * RESTORE_TRANSACTIONS: asks the store to send again every purchase of this account.
 */
class CheckBillingSupportedRequest2 extends BillingRequest {
    final AppService service;
    long nonce;

    public CheckBillingSupportedRequest2(AppService appService) {
        super(appService, -1);
        this.service = appService;
    }

    @Override
    protected long run() throws RemoteException {
        nonce = NonceChecker.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = AppService.billingService.sendBillingRequest(request);
        logResponseCode("restoreTransactions", response);
        long id = response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
        if (id < 0) {
            NonceChecker.removeNonce(nonce);
        }
        return id;
    }

    @Override
    protected void onResultReceived(ResponseCode responseCode) {
        ResponseHandler.onRestoreResponse(this.service, this, responseCode);
    }
}
