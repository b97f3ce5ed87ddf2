package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * Calls register off the UI thread. When it returns false, the device registration is dropped too.
 */
class GcmUnregisterTask extends AsyncTask<Void, Void, Void> {
	final MonfroActivity activity;
	private final Context context;
	private final String senderId;
	GcmUnregisterTask( MonfroActivity activity, Context context, String senderId ){
		this.activity = activity;
		this.context = context;
		this.senderId = senderId;
	}
	@Override
	protected Void doInBackground(Void... params) {
		if( !GCMIntentService.register(context,senderId) ){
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
