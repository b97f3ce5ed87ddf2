/*
 * Handles push-messaging callbacks and keeps the game server in step with this device's
 * registration. A registration id from onRegistered goes to register, which posts it with the
 * encrypted MAC address to the server and retries with growing waits. onUnregistered calls the
 * server only if the registrar records a server-side registration. Incoming messages store their
 * "url" extra in the shared static pushUrl, then showNotification posts a notification and a
 * broadcast carrying that URL. The server root is picked from the environment code once, when the
 * class loads.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.co.pelberix.monsterfrontierProduct.download.DeviceUtil;
import jp.co.pelberix.monsterfrontierProduct.download.KeyEncryptor;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Shared by all register calls; it adds up to one second of random jitter to the first retry
	 * wait.
	 */
	private static final Random r=new Random();
	/**
	 * Computed once at class load by buildRootUrl, so a change of environment code is seen only
	 * after the process restarts.
	 */
	static final String rootUrl = buildRootUrl();
    /**
     * Written by onMessage, read by getPushUrl and showNotification, and reset to empty by
     * clearPushUrl; it holds only the most recent message's URL.
     */
    public static String pushUrl = "";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    static void clearPushUrl() {
    	pushUrl = "";
    }
    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
     */
    @Override
    public void onError(Context context, String errorId) {
    	Log.i("GCMIntentService", "Received error: " + errorId);
    	
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.i("GCMIntentService", "Received message");
         String message = intent.getStringExtra("message");
        	 // Must be set before showNotification, which copies pushUrl into the broadcast
        	 // intent.
        	 pushUrl = intent.getStringExtra("url");
    	Log.d("GCMIntentService", "" + message);
        showNotification(context, message);
    }
    
    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onRecoverableError(android.content.Context, java.lang.String)
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.i("GCMIntentService", "Received recoverable error: " + errorId);
    	return super.onRecoverableError(context, errorId);
    }
    
    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
     */
    @Override
    protected void onRegistered(Context context, String regId) {
    	Log.i("GCMIntentService", "Device registered: regId = " + regId);
        register(context,regId);
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
     */
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i("GCMIntentService", "Device unregistered");
        // The registrar's flag is set true by a successful register and false by a successful
        // unregister, so the server is contacted only for a device it accepted.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            unregister(context, regId);
        } else {
            Log.i("GCMIntentService", "Ignoring unregister callback");
        }
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onDeletedMessages(android.content.Context, int)
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Log.i("GCMIntentService", "Received deleted messages notification"); 
        // The count of dropped messages is formatted into the gcm_deleted string, and that text is
        // shown as a normal notification.
        String message = getString(R.string.gcm_deleted, total);
        Log.d("GCMIntentService", message);
        showNotification(context, message);
    }
    
    /**
     * Returns true only when a POST got status 200 and the registrar was marked registered on the
     * server. Any IOException, which includes a non-200 status, leads to another attempt, up to
     * five in all. The thread sleeps between attempts, so this blocks its caller.
     */
    static boolean register(final Context context, String regId) {
        Log.i("GCMIntentService", "registering device (regId = " + regId + ")");
        String serverUrl = rootUrl + "/android_api/gcm";
        // Null when the MAC address could not be read or encrypted.
        String mac = getEncodedMacAddress(context);

        Map<String, String> params = new HashMap<String,String>();
        try {
        	// The id is URL-encoded here because post writes values into the body as they are.
        	params.put("register_id", URLEncoder.encode(regId, "UTF-8").toString());
		} catch (UnsupportedEncodingException e) {
			Log.e("GCM", "" + e.getMessage());
			e.printStackTrace();
		}
        params.put("m", mac);
        Log.i("GCMIntentService", " register macaddress:" + mac);
        // Starts between 2000 and 2999 ms and doubles after each failed wait. For example 2500
        // gives waits of 2500, 5000, 10000 and 20000 ms, since five attempts allow at most four
        // waits.
        long backoff = 2000 + r.nextInt(1000);
        
        int MAX_ATTEMPTS = 5;
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("GCMIntentService", "Attempt #" + i + " to register");
            try {
                Log.d("GCMIntentService", context.getString(
                        R.string.gcm_server_registering, i, MAX_ATTEMPTS));
                post(serverUrl, params);
                GCMRegistrar.setRegisteredOnServer(context, true);
                String message = context.getString(R.string.gcm_server_registered);
                Log.d("GCMIntentService", message);
                return true;
            } catch (IOException e) {
                Log.e("GCMIntentService", "Failed to register on attempt " + i, e);
                // No sleep after the last attempt; the loop ends and the error message is logged.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("GCMIntentService", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("GCMIntentService", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so code further up the call chain can still see
                    // the interrupt.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        String message = context.getString(R.string.gcm_server_register_error,
                MAX_ATTEMPTS);
        Log.d("GCMIntentService", message);
        return false;
    
    }

	/**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String regId) {
        Log.i("GCMIntentService", "unregistering device (regId = " + regId + ")");
        String serverUrl = rootUrl + "/android_api/gcm";
        String mac = getEncodedMacAddress(context);
        Map<String, String> params = new HashMap<String, String>();
        // Only one attempt is made; on failure the registrar flag stays true, so a later
        // unregister callback will try again.
        params.put("unregister_id", regId);
        params.put("m", mac);
        Log.i("GCMIntentService", "unregister macaddress:" + mac);
        try {
            post(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            String message = context.getString(R.string.gcm_server_unregistered);
            Log.d("GCMIntentService", message);
        } catch (IOException e) {
            String message = context.getString(R.string.gcm_server_unregister_error,
                    e.getMessage());
            Log.d("GCMIntentService", message);
        }
    }
	/**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params)
        throws IOException {

        URL url;
        try {
            // A bad URL becomes IllegalArgumentException, which is not an IOException, so the
            // retry loop in register does not catch it and it leaves the method.
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
        	Log.e("malFor", ""+e.getMessage());
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // Joins the entries as key=value pairs with '&', for example register_id=abc&m=xyz.
        // HashMap order decides the sequence, and values are used as given.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("GCMIntentService", "Posting '" + body + "' to " + url);
        final byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming needs the exact byte count up front, so the body is encoded
            // to bytes before the connection opens.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            Log.d("useragent", "" + MonfroActivity.userAgent);
            conn.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Uses the user agent stored statically in MonfroActivity; it is sent as found when
            // this runs.
            conn.setRequestProperty("User-Agent", MonfroActivity.userAgent);
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Only 200 counts as success; any other status, such as 201 or 204, is thrown as
            // IOException so callers treat it as a failed attempt.
            if (status != 200) {
              throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Disconnect runs on both success and failure, so every path releases the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String getPushUrl() {
		return pushUrl;
	}
    /**
     * Returns the encrypted, URL-encoded MAC address, or null on failure.
     */
    private static String getEncodedMacAddress(Context context){
		// Any failure in reading, encrypting or encoding the MAC is logged and gives null rather
		// than throwing.
		String dencMac= null;
		try {
			dencMac = URLEncoder.encode(KeyEncryptor.encryptPayload(DeviceUtil.getMacAddress(context)),"UTF-8").toString();
		} catch (Exception e) {
			Log.d("GCMIntentService", ""+e.getMessage(),e);
		}
		return dencMac;
	}
    /**
     * rootUrl作成
     */
    private static String buildRootUrl(){
		// Codes 0, 1 and 2 choose the dev, staging and production hosts; any other code falls
		// through to the production host, same as 2.
		int envCode = DeviceUtil.getEnvironment();
		String str = "";
		str += "http://";
		if(envCode == 0){
			str += "dev.game.example/app_google";
		}else if(1 == envCode ){
			str += "stg.game.example";
		}else if(2 == envCode ){
			str += "game.example";
		}else{
			str += "game.example";
		}
        Log.d("getRootURL" ,str);
		return str;
	}
	private static void showNotification(Context context, String msg) {
		long when = System.currentTimeMillis();
		String contentTitle = context.getString(R.string.app_name);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each notification uses the launcher icon, has the message as ticker and body, and is
		// timestamped with the current time.
		Notification n = new Notification(R.drawable.ic_launcher, msg, when);
		Intent i = new Intent(context, MonfroActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MonfroActivity to the front instead of
		// stacking a new copy when the notification is tapped.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context,0,i, 0);
		n.setLatestEventInfo(context, contentTitle, msg, contentIntent);
		// Auto-cancel removes the notification once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes each new push replace the previous notification instead of adding
		// another one.
		nm.notify(0, n);

		// This extra is added after the PendingIntent was built and reaches receivers through the
		// broadcast sent next.
		i.putExtra("notifi_url", pushUrl);
		i.setAction(Intent.ACTION_VIEW);
		context.sendBroadcast(i);
	}
}
