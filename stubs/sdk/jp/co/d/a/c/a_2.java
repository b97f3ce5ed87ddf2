/*
 * Stand-in for a campaign-measuring SDK: logs each code it would send.
 */
package jp.co.d.a.c;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Map;

public final class a_2 {
    private a_2() {
    }

    /** The user agent the SDK sends with its requests. */
    public static String a(Context context) {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static void a(Context context, int code) {
        Log.d("CampaignSdk", "code " + code);
    }

    public static void a(Context context, int code, Map params) {
        Log.d("CampaignSdk", "code " + code + " " + params);
    }
}
