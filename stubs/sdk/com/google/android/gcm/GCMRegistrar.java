/*
 * Stand-in for the push service's registrar (GCM). Nothing leaves the device: register hands a
 * generated registration id to the app's GCMIntentService, as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Device and manifest checks never fail here, where the library throws. register only logs the
 * first sender id, and no app version is stored, so an app update never clears the id.
 */
public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private GCMRegistrar() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    /** Checks that the device has the push service; this stand-in is always there. */
    public static void checkDevice(Context context) {
    }

    /** Checks the app's manifest for its GCMIntentService. */
    public static void checkManifest(Context context) {
        Log.d("GCMRegistrar", "checking manifest of " + context.getPackageName());
    }

    /** The stored registration id, "" when none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    /** Whether a registration id is stored. */
    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void register(Context context, String... senderIds) {
        Log.d("GCMRegistrar", "registering sender " + senderIds[0]);
        toService(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", "APA91" + UUID.randomUUID()));
    }

    /** Unregisters: the app's GCMIntentService clears the id and hears of it. */
    public static void unregister(Context context) {
        toService(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", context.getPackageName()));
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    private static void toService(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
