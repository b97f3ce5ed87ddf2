/*
 * Handles billing broadcasts and the verification and completion steps that follow a purchase.
 * onReceive relays purchase-state, notification and response-code broadcasts to AppService as new
 * service intents. For a purchase-state change whose orders array is non-empty, it also passes the
 * signed data and signature to a DelayedActionScheduler built with this receiver. verifyPurchase
 * stores a first-seen purchased order through OrderDao and posts the data to a verify endpoint,
 * returning either the response body or an error marker. completePurchase checks the nonce and
 * package name, then marks the order complete. purchasePending and MonfroActivity.purchaseIdle are
 * the shared state touched here.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.pelberix.monsterfrontierProduct.order.OrderDao;
import jp.co.pelberix.monsterfrontierProduct.download.DebugLog;
import jp.co.pelberix.monsterfrontierProduct.download.DeviceUtil;
import jp.co.pelberix.monsterfrontierProduct.download.KeyEncryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives broadcast intents from Google Play related to in-app billing
 * and forwards them to {@link AppService}.
 */
public class AppReceiver extends BroadcastReceiver {
	/**
	 * Static, so the value is shared by every receiver instance; in this code only a successful
	 * completePurchase sets it back to false.
	 */
	public static boolean purchasePending = false;
	int retryLimit = 3;
	int retryCount = 0;
	
    /**
     * This is the BroadcastReceiver entry point where we receive messages
     * from Google Play. Each request is forwarded to our service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)){
			String inAppSignedData = intent.getStringExtra("inapp_signed_data");
			String inAppSignature = intent.getStringExtra("inapp_signature");
			// The service is sent the data before any parsing, so it still gets it when the JSON
			// below is malformed.
			sendPurchaseStateChanged(context, inAppSignedData, inAppSignature);
			
			DebugLog.logDebug("----- 課金完了：signedData-----", inAppSignedData);
			DebugLog.logDebug("----- 課金完了：signature-----", inAppSignature);
			
            try {
				JSONObject jobj = new JSONObject(inAppSignedData);
				// This is the order item
				String savedOrderDataNonce = jobj.getString("nonce"); 
				
				JSONArray jsonData = jobj.getJSONArray("orders");
				
				// Empty orders are detected by comparing the array text with "[]". A missing
				// "nonce" or "orders" key throws JSONException, and no scheduling happens.
				if (jsonData != null && ! jsonData.toString().equals("[]")) {
					DelayedActionScheduler das = new DelayedActionScheduler(this);  
					das.schedule(context, inAppSignedData, inAppSignature);
				}
            } catch (JSONException e) {
				e.printStackTrace();
			}
			
        }
        else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            Log.i("AppReceiver", "notifyId: " + notifyId);
            requestPurchaseInfo(context, notifyId);
        }
        else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            long requestId = intent.getLongExtra("request_id", -1);
            // When the extra is absent, the code defaults to RESULT_ERROR's ordinal.
            int responseCodeIndex = intent.getIntExtra("response_code",
                    ResponseCode.RESULT_ERROR.ordinal());
            if ((AppService.lastRequestId == requestId)
                    && responseCodeIndex != 0) {
                ResponseCode.fromCode(responseCodeIndex);
            }
            ResponseCode.fromCode(responseCodeIndex);
            // Forward this to our service.
            sendResponseCode(context, requestId, responseCodeIndex);
        }
        else {
            Log.w("AppReceiver", "unexpected action: " + action);
        }
    }

    /**
     * Forwards the response code to our service.
     * @param context the context of the receiver
     * @param requestId the request id associated with the transaction
     * @param responseCode the response code as given to us by Google Play
     */
    private void sendResponseCode(Context context, long requestId,
            int responseCode) {
        Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
        intent.setClass(context, AppService.class);
        intent.putExtra("request_id", requestId);
        intent.putExtra("response_code", responseCode);
        context.startService(intent);
    }

	/**
	 * A notification has been received. Forwards the
	 * retrieve purchases intent to our service.
	 * @param context the context of the receiver
	 * @param notifyId the notification id
	 */
	private void requestPurchaseInfo(Context context, String notifyId) {
		// Only the notification id is carried over; AppService is started with this action name.
		Intent intent = new Intent("com.example.subscriptions.GET_PURCHASE_INFORMATION");
		intent.setClass(context, AppService.class);
		intent.putExtra("notification_id", notifyId);
		context.startService(intent);
	}
	
	/**
	 * A purchase state change has been received. Forwards the
	 * state changed intent to our service.
	 * @param context the context of the receiver
	 * @param signedData the signedData string
	 * @param signature the signature for the signedData
	 */
	private synchronized void sendPurchaseStateChanged(Context context, String signedData, String signature) {
		Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		intent.setClass(context, AppService.class);
		intent.putExtra("inapp_signed_data", signedData);
		intent.putExtra("inapp_signature", signature);
		context.startService(intent);
	}

	/**
	 * Two phases. First, if the first order's purchaseState is "0", it is saved as an OrderRecord
	 * with flags 0, unless a stored order already has the same orderId; errors here are only
	 * logged. Second, the data is always posted to the verify endpoint. Returns null only for an
	 * empty orders array. Otherwise the map holds "json_result_key" with the body, or
	 * "connection_error_key" on a non-2xx status or any exception.
	 */
	final HashMap verifyPurchase(Context context, final String sData, final String sig) {
		DebugLog.logDebug("AppReceiver", "---- verify api start ----");
		DebugLog.logDebug("AppReceiver", "sData:" + sData);
		DebugLog.logDebug("AppReceiver", "sig:" + sig);
		
		try {
			JSONObject jobj = new JSONObject(sData);
			JSONArray jsonData = jobj.getJSONArray("orders");
			Log.d("jsondata", jsonData.toString());
			// This is the only null return; every other outcome yields a map.
			if (jsonData.toString().equals("[]")) {
				return null;
			}
			String orderId = jsonData.getJSONObject(0).getString("orderId");
			String productId = jsonData.getJSONObject(0).getString("productId");
			String purchaseState = jsonData.getJSONObject(0).getString("purchaseState");
			if (purchaseState.equals("0")) {
				OrderDao orderDao = new OrderDao();
				OrderRecord or = new OrderRecord();
				or.orderId = orderId;
				or.signedData = sData;
				or.signature = sig;
				or.flags = 0;
				ArrayList<OrderRecord> orl = new ArrayList<OrderRecord>();
				orl = orderDao.getOrdersByOrderId(context, orderId);
				// 同一オーダーが無ければインサート
				boolean dupulicated = false;
				// The duplicate test looks only at the first record returned for this orderId.
				if (orl != null && orl.size() > 0) {
					if (orderId.equals(orl.get(0).orderId)) {
						dupulicated = true;
					}
				}
				if (!dupulicated) {
					orderDao.insertOrder(context, or);
				}
			}
		} catch (Exception e) {
			android.util.Log.d("AppReceiver", e.getMessage(), e);
		}
		// verify cycle
		HashMap resultMap = new HashMap();
		String json = null;
		StringBuilder url = new StringBuilder();
		// Environments 0, 1 and 2 pick their own host; any other value falls back to the same host
		// as 2.
		final int currentEnvironment = DeviceUtil.getEnvironment();
		url.append("http://");
		if (currentEnvironment == 0) {
			url.append("dev.game-api.example/app_google");
		} else if (1 == currentEnvironment) {
			url.append("stg.game-api.example");
		} else if (2 == currentEnvironment) {
			url.append("game-api.example");
		} else {
			url.append("game-api.example");
		}
		url.append("/android_api/android_verify");
		try {
			HttpURLConnection conn = (HttpURLConnection)(new URL(url.toString())).openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", MonfroActivity.userAgent);
			conn.setDoOutput(true);
			conn.setConnectTimeout(30000);
			OutputStream os = conn.getOutputStream();
			StringBuilder post = new StringBuilder();
			// Form body with three fields, each URL-encoded as UTF-8: signature; base64 of
			// signedData's bytes in the platform charset; and m, the base64 of the encrypted MAC
			// string. Base64.DEFAULT inserts line breaks, which the URL encoding then escapes.
			post.append("signature=").append(URLEncoder.encode(sig, "UTF-8") + "&").append(
			"signedData=").append(URLEncoder.encode(Base64.encodeToString(sData.getBytes(), Base64.DEFAULT), "UTF-8") + "&");
			String macStr;
			macStr = KeyEncryptor.encryptPayload(MonfroActivity.macAddress);
			post.append("m=").append(URLEncoder.encode(Base64.encodeToString(macStr.getBytes(), Base64.DEFAULT), "UTF-8"));
			DebugLog.logDebug("AppReceiver", "verify.post:" + post);
			DebugLog.logDebug("AppReceiver", "url" + url.toString());
			(new PrintStream(os)).print(post.toString());
			// getResponseCode makes the request and returns the status line's code; the body is
			// read only on success.
			int responseCode = conn.getResponseCode();
			DebugLog.logDebug("AppReceiver", "kakin.vel.rCode:" + responseCode);
			// Only 200 to 299 counts as success. For example, 204 reads an empty body, while 302
			// is recorded as connection_error.
			if (HttpURLConnection.HTTP_OK <= responseCode
					&& responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
				InputStreamReader isr = new InputStreamReader(conn.getInputStream());
				BufferedReader br = new BufferedReader(isr, 8192);
				String line = null;
				StringBuilder sb = new StringBuilder();
				// Lines are joined without separators, so newlines in the response are dropped.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				json = sb.toString();
				resultMap.put("json_result_key", json);
				DebugLog.logDebug("AppReceiver", "kakin.vel.json:" + sb.toString());
				br.close();
				isr.close();
			} else {
				resultMap.put("connection_error_key", "connection_error");
			}
		} catch (SocketTimeoutException e) {
			DebugLog.logDebugThrowable("AppReceiver", e.getMessage(), e);
			resultMap.put("connection_error_key", "connection_error");
		} catch (MalformedURLException e) {
			Log.e("AppReceiver", e.getMessage(), e);
			resultMap.put("connection_error_key", "connection_error");
		} catch (IOException e) {
			Log.e("AppReceiver", e.getMessage(), e);
			resultMap.put("connection_error_key", "connection_error");
		} catch (Exception e) {
			android.util.Log.d("AppReceiver", e.getMessage(), e);
			resultMap.put("connection_error_key", "connection_error");
		}
		return resultMap;

	}
	
	/**
	 * The order must be non-empty, the nonce non-empty, the nonce must pass NonceChecker, and the
	 * package name must match this app's. Only a purchaseState of "0" then completes the order and
	 * clears purchasePending. synchronized locks on this receiver instance, the same lock
	 * sendPurchaseStateChanged uses.
	 */
	public synchronized void completePurchase(Context context, String signedData, String signature) {
		try {
			JSONObject jobj = new JSONObject(signedData);
			// This is the order item
			String savedOrderDataNonce = jobj.getString("nonce"); 


			JSONArray jsonData = jobj.getJSONArray("orders");
			if(jsonData != null && jsonData.length()>0 &&
					savedOrderDataNonce != null && !"".equals(savedOrderDataNonce))
			{
				JSONObject jObj2 = jsonData.getJSONObject(0);
				String orderId = jObj2.getString("orderId");
				String purchaseState = jObj2.getString("purchaseState");
				String productId = jObj2.getString("productId");
				String purchaseTime = jObj2.getString("purchaseTime");
				String packageName = jObj2.getString("packageName");

				DebugLog.logDebug("----- signedData ----", signedData);
				DebugLog.logDebug("----- nonce ----", savedOrderDataNonce);
				DebugLog.logDebug("----- orderId ----", orderId);
				DebugLog.logDebug("----- purchaseState ----", purchaseState);
				DebugLog.logDebug("----- productId ----", productId);
				DebugLog.logDebug("----- purchaseTime ----", purchaseTime);
				DebugLog.logDebug("----- packageName -----", packageName);

				// A non-numeric nonce makes Long.parseLong throw; the outer catch logs it and
				// nothing is completed.
				boolean chkNonce = NonceChecker.checkNonce(Long.parseLong(savedOrderDataNonce));

				DebugLog.logDebug("------ chkNonce -----", "chkNonce:" + chkNonce);

				// Set as soon as the nonce has been checked, whether or not validation below
				// passes.
				MonfroActivity.purchaseIdle = true;

				// validate
				
				if (chkNonce && packageName.equals(context.getPackageName()))
				{
					if ("0".equals(purchaseState))
					{
						// valid transaction
						OrderDao orderDao = new OrderDao();
						OrderRecord or = new OrderRecord();
						or.orderId = orderId;
						or.purchaseToken = signature;
						or.productId = signedData;
						DebugLog.logDebug("AppReceiver:purchase end ok!!", "purchaseState:" + purchaseState);
						// Completion is keyed only by orderId.
						orderDao.completeOrder(context, orderId);
						Toast.makeText(context, "購入完了しました。", Toast.LENGTH_SHORT)
						.show();
						// Only this success path clears the flag; a non-zero purchaseState leaves
						// it unchanged.
						purchasePending = false;
					}
					else 
					{
						// invalid transaction
						Toast.makeText(context, "購入に失敗しました。", Toast.LENGTH_SHORT)
						.show(); 
						DebugLog.logDebug("AppReceiver:purchase end NG", "purchaseState:" + purchaseState);
					}
				}
			}

		} catch (Exception e) {
			Log.e("AppReceiver", getClass().getSimpleName(), e);
		}
	}
	
}
