/*
 * Stand-in for an install-analysis SDK's seed thread: logs its run.
 */
package com.appanalyzerseed;

import android.content.Context;
import android.util.Log;

/**
 * Only logs the package name.
 */
public class c extends Thread {
    private final Context context;

    public c(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Log.d("SeedSdk", "seed " + context.getPackageName());
    }
}
