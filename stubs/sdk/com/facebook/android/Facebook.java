/*
 * Stand-in for the social SDK's install report: logs it.
 */
package com.facebook.android;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; nothing is sent.
 */
public class Facebook {
    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Reports the install of this app. */
    public void publishInstall(Context context) {
        Log.d("FacebookSdk", "install " + appId);
    }
}
