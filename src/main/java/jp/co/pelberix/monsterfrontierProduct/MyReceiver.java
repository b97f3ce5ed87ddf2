/*
 * Passes every broadcast this receiver gets on to three embedded receivers in a fixed order: the
 * install receiver, then the CA receiver, then the AMO receiver. Each is created along with this
 * receiver instance.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.appAdForce.android.InstallReceiver;

public class MyReceiver extends BroadcastReceiver {
	
	/**
	 * インスタンス化
	 */
	private jp.co.ca.CaEventReceiver caReceiver = new jp.co.ca.CaEventReceiver();
	private InstallReceiver foxReceiver = new InstallReceiver();
	private com.appanalyzerseed.AmoEventReceiver amoReceiver = new com.appanalyzerseed.AmoEventReceiver();

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(getClass().getName(), "onReceive() start");

		// One try block covers all three calls, so an exception in an earlier receiver skips the
		// later ones and is only logged.
		try {
			foxReceiver.onReceive(context, intent);
			Log.d(getClass().getName(), "onReceive() FOX");
			caReceiver.onReceive(context, intent);
			Log.d(getClass().getName(), "onReceive() CA");
			amoReceiver.onReceive(context, intent);
			Log.d(getClass().getName(), "onReceive() AMO");

		} catch (Exception e) {
			Log.e(getClass().getName(),"onReceive() : " + e.getMessage());
		}
	}

}
