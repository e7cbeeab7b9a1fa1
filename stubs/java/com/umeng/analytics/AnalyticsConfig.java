// Stand-in for the Umeng analytics settings: nothing is sent, so nothing is encrypted.
package com.umeng.analytics;

public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
