// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// Entry point: init records the config, start reports success at once, getAdManager hands out
// the ad loader. Ad requests find no ad unless a test sets deliverFinishedAds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * start reports success at once, even if init was never called, and never calls fail; init keeps
 * only the config and ignores the Context, whereas the real SDK initialises in the background.
 */
public final class TTAdSdk {

    /** Test hook: when true, ad requests deliver an ad that plays to the end; otherwise "no ad". */
    public static volatile boolean deliverFinishedAds = false;

    private static volatile TTAdConfig config;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    /** Test hook: the config passed to the last init call, or null. */
    public static TTAdConfig getInitConfig() {
        return config;
    }

    static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postMainDelayed(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }
}
