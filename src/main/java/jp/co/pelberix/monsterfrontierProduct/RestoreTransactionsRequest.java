/*
 * RESTORE_TRANSACTIONS request: sent with a fresh nonce, and the response code it gets back is
 * passed on to ResponseHandler.onRestoreResponse.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.RemoteException;

/**
 * RESTORE_TRANSACTIONS: asks the store to send again every purchase of this account.
 */
class RestoreTransactionsRequest extends BillingRequest {
    /**
     * Own reference to the service, because the base class's field is private and
     * onRestoreResponse needs it.
     */
    final AppService service;

    public RestoreTransactionsRequest(AppService appService) {
        // Takes no start id from the caller and passes -1 instead.
        super(appService, -1);
        this.service = appService;
    }

    @Override
    protected long run() throws RemoteException {
        return sendWithNonce(makeRequestBundle("RESTORE_TRANSACTIONS"), "restoreTransactions");
    }

    @Override
    protected void onResultReceived(ResponseCode responseCode) {
        ResponseHandler.onRestoreResponse(this.service, this, responseCode);
    }
}
