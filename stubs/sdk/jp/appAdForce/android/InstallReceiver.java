/*
 * Stand-in for the ad-tracking SDK's install-referrer receiver: logs the referrer.
 */
package jp.appAdForce.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("FoxSdk", "referrer " + intent.getStringExtra("referrer"));
    }
}
