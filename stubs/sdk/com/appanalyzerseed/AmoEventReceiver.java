/*
 * Stand-in for a tracking SDK's install-referrer receiver: logs the referrer.
 */
package com.appanalyzerseed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Only logs the referrer extra.
 */
public class AmoEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SeedSdk", "referrer " + intent.getStringExtra("referrer"));
    }
}
