// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// Hands out ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
