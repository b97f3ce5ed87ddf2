/*
 * Stand-in for a tracking SDK's install-referrer receiver: logs the referrer.
 */
package jp.co.ca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CaEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CaSdk", "referrer " + intent.getStringExtra("referrer"));
    }
}
