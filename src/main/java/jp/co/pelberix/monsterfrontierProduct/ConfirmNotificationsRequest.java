/*
 * Sends the given notification ids to the billing service to confirm them, logs the response code
 * and returns the request id the service assigns.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotificationsRequest extends BillingRequest {
    final AppService service;
    final String[] notifyIds;

    public ConfirmNotificationsRequest(AppService appService, int startId, String[] notifyIds) {
        super(appService, startId);
        this.service = appService;
        this.notifyIds = notifyIds;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        // The array goes in as given, and nothing here checks it for null or emptiness.
        request.putStringArray("NOTIFY_IDS", this.notifyIds);
        Bundle response = AppService.billingService.sendBillingRequest(request);
        logResponseCode("confirmNotifications", response);
        // Falls back to -1 when the response has no REQUEST_ID.
        return response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
    }
}
