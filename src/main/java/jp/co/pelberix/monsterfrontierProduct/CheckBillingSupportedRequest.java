/*
 * Asks the billing service whether billing is supported and reports the answer to ResponseHandler
 * as a boolean.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

class CheckBillingSupportedRequest extends BillingRequest {
    final AppService service;

    public CheckBillingSupportedRequest(AppService appService) {
        super(appService, -1);
        this.service = appService;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        // Only RESPONSE_CODE is read, and it counts as supported only when it equals RESULT_OK's
        // ordinal, 0, so any other or unknown code reports false.
        int responseCode = AppService.billingService.sendBillingRequest(request).getInt("RESPONSE_CODE");
        Log.i("AppService", "CheckBillingSupported response code: " + ResponseCode.fromCode(responseCode));
        ResponseHandler.onBillingSupported(responseCode == ResponseCode.RESULT_OK.ordinal());
        // This check has no service-assigned id, so it always returns -1.
        return BillingConstants.defaultRequestId;
    }
}
