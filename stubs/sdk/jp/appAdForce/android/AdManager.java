/*
 * Stand-in for the ad-tracking SDK's ad manager: logs what it would send.
 */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AdManager {
    final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    /** Reports the app's start to the ad server at url. */
    public void sendConversion(String url) {
        Log.d("FoxSdk", "start " + url);
    }
}
