/*
 * Stand-in for an ad-tracking SDK's adapter: logs what it would send.
 */
package jp.a.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** Reports the app's start to the ad server at url. */
    public void a(String url) {
        Log.d("FoxSdk", "start " + url);
    }
}
