/*
 * Stand-in for the ad-tracking SDK's analytics (session and event calls): logs them.
 */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public final class AnalyticsManager {
    private AnalyticsManager() {
    }

    /** Session start. */
    public static void sendStartSession(Context context) {
        Log.d("AnalyticsSdk", "session start");
    }

    /** Session end. */
    public static void sendEndSession(Context context) {
        Log.d("AnalyticsSdk", "session end");
    }

    public static void sendEvent(Context context, String event, String category, String label, int value) {
        Log.d("AnalyticsSdk", "event " + event + " " + value);
    }

    public static void sendEvent(Context context, String event, String category, String orderId, String sku,
            String name, double price, int quantity, String currency) {
        Log.d("AnalyticsSdk", "purchase " + event + " " + sku + " " + price + " " + currency);
    }
}
