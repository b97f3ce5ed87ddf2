/*
 * Stand-in for an ad-tracking SDK's tracker: logs each conversion it would send.
 */
package jp.a.a;

import android.util.Log;

public class d {
    private final a_2 adapter;

    public d(a_2 adapter) {
        this.adapter = adapter;
    }

    /** A conversion point with the user's id. */
    public void a(int point, String userId) {
        Log.d("FoxSdk", "conversion " + point + " " + userId);
    }

    /** A value sent with the next conversion. */
    public void a(String key, int value) {
        Log.d("FoxSdk", "param " + key + "=" + value);
    }
}
