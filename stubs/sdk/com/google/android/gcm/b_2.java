/*
 * Stand-in for the push library's helper: after a failed registration on the app's server,
 * the device registration is dropped too.
 */
package com.google.android.gcm;

import android.content.Context;

public final class b_2 {
    private b_2() {
    }

    public static void c(Context context) {
        GCMRegistrar.d(context);
    }
}
