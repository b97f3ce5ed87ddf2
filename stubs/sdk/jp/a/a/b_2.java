/*
 * Stand-in for an analytics SDK's session and event calls: logs them.
 */
package jp.a.a;

import android.content.Context;
import android.util.Log;

public final class b_2 {
    private b_2() {
    }

    /** Session start. */
    public static void a(Context context) {
        Log.d("AnalyticsSdk", "session start");
    }

    /** Session end. */
    public static void b(Context context) {
        Log.d("AnalyticsSdk", "session end");
    }

    public static void a(Context context, String event, String category, String label, int value) {
        Log.d("AnalyticsSdk", "event " + event + " " + value);
    }

    public static void a(Context context, String event, String category, String sku, String orderId,
            String name, double price, int quantity, String currency) {
        Log.d("AnalyticsSdk", "purchase " + event + " " + orderId + " " + price + " " + currency);
    }
}
