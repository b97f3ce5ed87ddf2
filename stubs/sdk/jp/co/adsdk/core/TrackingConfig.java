/*
 * Stand-in for the conversion SDK's settings: the values ConversionReporter reads.
 */
package jp.co.adsdk.core;

import android.content.Context;

public class TrackingConfig {
    private final Context context;
    private final String baseUrl;
    private final String appName;
    private final String uniqueId;
    private final String userId;
    private final String transactionId;
    private final boolean enabled;

    public TrackingConfig(Context context, String baseUrl, String appName, String uniqueId,
            String userId, String transactionId, boolean enabled) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.appName = appName;
        this.uniqueId = uniqueId;
        this.userId = userId;
        this.transactionId = transactionId;
        this.enabled = enabled;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
