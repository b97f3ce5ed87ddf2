/*
 * Base class for requests to the store's billing service. runRequest first tries runIfConnected,
 * which calls the subclass's run() and files the returned request id in AppService.requestsById,
 * so a later response can find this request. If no service is bound, runRequest starts a bind and
 * queues itself in AppService.pendingRequests. Subclasses build their Bundle with
 * makeRequestBundle and send it with sendWithNonce, which registers a nonce with NonceChecker for
 * the later signature check. A RemoteException clears AppService.billingService, so the next
 * runRequest binds again.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the store's billing service. It is sent at once while the service is bound,
 * otherwise it waits in AppService.pendingRequests until the bind answers.
 */
public abstract class BillingRequest {
    private final AppService service;
    /**
     * Only handed back through getStartId; RestoreTransactionsRequest passes -1.
     */
    private final int startId;

    public BillingRequest(AppService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    public int getStartId() {
        return startId;
    }

    public boolean runRequest() {
        if (runIfConnected()) {
            return true;
        }
        // True here means a bind was started, not that the request ran; the queued request waits
        // for the bind to answer.
        if (service.bindBillingService()) {
            AppService.pendingRequests.add(this);
            return true;
        }
        return false;
    }

    public boolean runIfConnected() {
        if (AppService.billingService != null) {
            try {
                long requestId = run();
                // A negative id means the send returned no usable id, so nothing is mapped and no
                // response can be routed back to this request, yet true is still returned.
                if (requestId >= 0) {
                    AppService.requestsById.put(requestId, this);
                }
                return true;
            } catch (RemoteException e) {
                Log.w("AppService", "remote billing service crashed");
                // Clearing the shared binder makes the next runRequest bind again instead of
                // calling the dead service; false tells the caller this attempt failed.
                AppService.billingService = null;
            }
        }
        return false;
    }

    protected abstract long run() throws RemoteException;

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    /** Sends a request with a new nonce; a request that fails to send drops its nonce. */
    protected long sendWithNonce(Bundle request, String method) throws RemoteException {
        long nonce = NonceChecker.generateNonce();
        request.putLong("NONCE", nonce);
        Bundle response = AppService.billingService.sendBillingRequest(request);
        logResponseCode(method, response);
        long id = response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
        // No request id means no signed reply will carry this nonce, so it is dropped from
        // NonceChecker's set instead of staying there.
        if (id < 0) {
            NonceChecker.removeNonce(nonce);
        }
        return id;
    }

    protected void logResponseCode(String method, Bundle response) {
        Log.d("AppService", method + " received " + ResponseCode.fromCode(response.getInt("RESPONSE_CODE")));
    }

    protected void responseCodeReceived(ResponseCode responseCode) {
        onResultReceived(responseCode);
    }

    protected void onResultReceived(ResponseCode responseCode) {
    }
}
