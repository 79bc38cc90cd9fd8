/*
 * Lazily created process-wide holder of tracking settings: applyConfig overwrites the switch,
 * version, retry count, batch size and endpoint, and the getters supply fallbacks.
 */
package com.milavex.sdk;

import android.text.TextUtils;

/**
 * 上报开关/端点配置。
 */
public class TrackingConfig {

    private static TrackingConfig instance;

    /**
     * These defaults apply until applyConfig runs. The timeout stays at 5000 because applyConfig
     * never sets it.
     */
    private boolean enabled = false;
    private int configVersion = 0;
    private int batchSize = 50;
    private int retryCount = 3;
    private int timeoutMillis = 5000;
    private String tickUrl;

    private TrackingConfig() {}

    public static TrackingConfig getInstance() {
        if (instance == null) {
            synchronized (TrackingConfig.class) {
                if (instance == null) {
                    instance = new TrackingConfig();
                }
            }
        }
        return instance;
    }

    public void applyConfig(boolean ltrEnabled, boolean cmAcEnabled, boolean enabled, int version,
                            String tickUrl, int retryCount, int batchSize) {
        this.enabled = enabled;

        this.configVersion = version;
        this.retryCount = retryCount;
        this.batchSize = batchSize;

        this.tickUrl = tickUrl;
    }

    public boolean isEnabled() { return enabled; }

    public int getConfigVersion() { return configVersion; }

    public int getRetryCount() { return retryCount; }



    public String getTickUrl() {
        // A null or empty endpoint falls back to the built-in default URL.
        if (TextUtils.isEmpty(tickUrl)) {
            return "https" + "://" + "203.0.113.10:10078/api/v1/sdk/ticks ";
        }
        return tickUrl;
    }

    public int getBatchSize() {
        // A batch size of 0 is replaced with 5 and stored, so applyConfig(..., 0) yields 5 here;
        // other values, including negatives, pass through.
        if (batchSize==0) batchSize = 5;
        return batchSize;
    }

    public int getTimeoutMillis() { return timeoutMillis; }
}
