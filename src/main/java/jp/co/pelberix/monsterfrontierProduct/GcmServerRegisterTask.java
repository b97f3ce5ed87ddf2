/*
 * AsyncTask that registers regId with the game server through GCMIntentService.register on a
 * background thread. It undoes the device's GCM registration if that call fails, then clears
 * MonfroActivity.gcmTask on the UI thread.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the id on the game server off the UI thread. When that fails, the device
 * registration is dropped too.
 */
class GcmServerRegisterTask extends AsyncTask<Void, Void, Void> {
	final MonfroActivity activity;
	private final Context context;
	private final String regId;
	GcmServerRegisterTask( MonfroActivity activity, Context context, String regId ){
		this.activity = activity;
		this.context = context;
		this.regId = regId;
	}
	@Override
	protected Void doInBackground(Void... params) {
		// register returns false on failure; unregistering then keeps the device from holding a
		// GCM registration the server never recorded.
		if( !GCMIntentService.register(context,regId) ){
			GCMRegistrar.unregister(context);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Drops the activity's reference once the work is done.
		activity.gcmTask = null;
	}
}
