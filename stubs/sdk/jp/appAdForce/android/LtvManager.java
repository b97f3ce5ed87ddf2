/*
 * Stand-in for the ad-tracking SDK's LTV manager: logs each conversion it would send.
 */
package jp.appAdForce.android;

import android.util.Log;

public class LtvManager {
    private final AdManager adManager;

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    /** A conversion point with the user's id. */
    public void sendLtvConversion(int point, String userId) {
        Log.d("FoxSdk", "conversion " + point + " " + userId);
    }

    /** A value sent with the next conversion. */
    public void addParam(String key, int value) {
        Log.d("FoxSdk", "param " + key + "=" + value);
    }
}
