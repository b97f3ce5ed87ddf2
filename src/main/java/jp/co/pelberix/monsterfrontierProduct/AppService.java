/*
 * Routes in-app billing intents. handleCommand dispatches each start intent by action to a request
 * object. It verifies purchase-state broadcasts before passing each purchase to ResponseHandler,
 * and it returns response codes to the request that issued them, matched by id. Binding is
 * asynchronous, so requests wait in the static pendingRequests queue until onServiceConnected
 * stores the interface and drainQueue runs them. The static fields are shared by every instance.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class AppService extends Service implements ServiceConnection {

	/**
	 * Null until onServiceConnected sets it and again after onServiceDisconnected, so a null value
	 * means the service is not currently bound.
	 */
	static IMarketBillingService billingService;

	public static long lastRequestId = -1;

	/**
	 * Drained from the head in FIFO order; a request is removed only after it has run, so one that
	 * cannot run stays first.
	 */
	static LinkedList pendingRequests = new LinkedList();

	/**
	 * Keyed by request id. deliverResponse boxes its long argument to Long for the lookup and
	 * removes the entry after one response, so a repeated response for the same id is ignored.
	 */
	static HashMap requestsById = new HashMap();

	@Override
	public IBinder onBind(Intent intent) {
	    return null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    Log.d("AppService", "Billing service connected");
		billingService = IMarketBillingService.Stub.asInterface(service);
		drainQueue();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w("AppService", "Billing service disconnected");
		billingService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent, startId);
	}

	public void attachContext(Context context) {
		this.attachBaseContext(context);
	}

	/**
	 * A null intent or an unrecognized action is ignored. For a response code, a missing
	 * request_id gives -1, and a missing response_code falls back to RESULT_ERROR's ordinal before
	 * conversion.
	 */
	public void handleCommand(Intent intent, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			Log.i("AppService", "handleCommand() action: " + action);

			if ("com.example.subscriptions.CONFIRM_NOTIFICATION".equals(action)) {
				String[] notifyIds = intent.getStringArrayExtra("notification_id");
				confirmNotifications(startId, notifyIds);
			} else if ("com.example.subscriptions.GET_PURCHASE_INFORMATION".equals(action)) {
				String notifyId = intent.getStringExtra("notification_id");
				getPurchaseInformation(startId, new String[] { notifyId });
			} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
				String signedData = intent.getStringExtra("inapp_signed_data");
				String signature = intent.getStringExtra("inapp_signature");
				handlePurchaseStateChanged(startId, signedData, signature);
			} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
				long requestId = intent.getLongExtra("request_id", -1);
				ResponseCode response = ResponseCode.fromCode(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
				deliverResponse(requestId, response);
			}
		}
	}

	public boolean restoreTransactions() {
	    CheckBillingSupportedRequest request = new CheckBillingSupportedRequest(this);
	    return request.runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
	    PurchaseRequest request = new PurchaseRequest(this, productId, developerPayload);
	    return request.runRequest();
	}

	public boolean checkBillingSupported() {
	    RestoreTransactionsRequest request = new RestoreTransactionsRequest(this);
	    return request.runRequest();
	}

	private boolean confirmNotifications(int startId, String[] notificationIds) {
	    ConfirmNotificationsRequest request = new ConfirmNotificationsRequest(this, startId, notificationIds);
	    return request.runRequest();
	}

	private boolean getPurchaseInformation(int startId, String[] notificationId) {
	    GetPurchaseInformationRequest request = new GetPurchaseInformationRequest(this, startId, notificationId);
	    return request.runRequest();
	}

	private void handlePurchaseStateChanged(int startId, String signedData, String signature) {
	    Log.d("AppService", "signedData : " + signedData);
	    // A null result from verification drops the whole broadcast, with no handling and no
	    // confirmation.
	    ArrayList purchases = NonceChecker.verifyPurchase(signedData, signature);
	    if (purchases == null) {
	        return;
	    } else {
	        ArrayList notifyList = new ArrayList();
	        PurchaseData purchase;
	        // The loop's update clause calls handlePurchase after each body, so every purchase is
	        // handled. Purchases with no notification id are only left out of the confirmation
	        // list.
	        for (Iterator iterator = purchases.iterator(); iterator.hasNext(); ResponseHandler.handlePurchase(this, purchase.purchaseState, purchase.productId, purchase.orderId, purchase.purchaseTime, purchase.developerPayload)) {
	            purchase = (PurchaseData)iterator.next();
	            if (purchase.notificationId != null)
	                notifyList.add(purchase.notificationId);
	        }

	        // Collected ids are confirmed together in one request under the same startId; nothing
	        // is sent when none were found.
	        if (!notifyList.isEmpty()) {
	            String[] notifyIds = (String[])notifyList.toArray(new String[notifyList.size()]);
	            confirmNotifications(startId, notifyIds);
	        }
	        return;
	    }
	}

	private void deliverResponse(long requestId, ResponseCode responseCode) {
	    BillingRequest billingRequest = (BillingRequest)requestsById.get(requestId);
	    if (billingRequest != null) {
	        Log.d("AppService", (new StringBuilder()).append(billingRequest.getClass().getSimpleName()).append(": ").append(responseCode).toString());
	        billingRequest.responseCodeReceived(responseCode);
	    }
	    requestsById.remove(requestId);
	}

    final boolean bindBillingService() {
	    try {
	        Log.i("AppService", "binding to Market billing service");
	        Intent i = new Intent("com.android.vending.billing.MarketBillingService.BIND");
	        i.setPackage("com.android.vending");
	        // Flag 1 is Context.BIND_AUTO_CREATE, and setPackage above limits the implicit intent
	        // to the com.android.vending package. A refused bind and a SecurityException both
	        // return false.
	        boolean bindResult = bindService(i, this, 1);
	        if (bindResult)
	            return true;
	        else
	            Log.e("AppService", "Could not bind to service.");
	    }
	    catch (SecurityException e) {
	        Log.e("AppService", (new StringBuilder()).append("Security exception: ").append(e).toString());
	    }
	    return false;
	}

	private void drainQueue() {
	    int maxStartId = -1;
	    BillingRequest request;
	    do {
	        // Peeking before removing keeps a request that cannot run at the head. On failure the
	        // method rebinds and returns early, skipping stopSelf so the service stays alive for
	        // the retry.
	        request = (BillingRequest)pendingRequests.peek();
	        if (request == null)
	            break;
	        if (request.runIfConnected()) {
	            pendingRequests.remove();
	            if (maxStartId < request.getStartId())
	                maxStartId = request.getStartId();
	        } else {
	            // 実行できない場合はサービスへバインドし直す
	            bindBillingService();
	            return;
	        }
	    } while (true);
	    // stopSelf(id) stops the service only if id is the latest start id; e.g. draining requests
	    // with start ids 3 and 5 calls stopSelf(5). If every drained id was below 0, the service
	    // keeps running.
	    if (maxStartId >= 0) {
	        Log.i("AppService", (new StringBuilder()).append("stopping service, startId: ").append(maxStartId).toString());
	        stopSelf(maxStartId);
	    }
	}

    public void unbindBillingService() {
        try {
            unbindService(this);
        } catch(IllegalArgumentException e) {
            // バインドされていない場合は無視する
        }
    }

}
