// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// A splash ad whose view is a plain coloured View. Once the view is attached to a window and a
// listener is set, it reports onSplashAdShow, then onSplashAdClose(ad, 1) about 1 s later.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Nothing is drawn but a coloured view, onSplashAdClick never fires, and close always follows show
 * after SHOW_MS with close type 1, whereas a real splash ad waits for its countdown or a skip.
 */
public class CSJSplashAd {

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public static final long SHOW_MS = 1000;

    private final View view;
    private SplashAdListener listener;
    private boolean shown;

    public CSJSplashAd(Context context) {
        view = new View(context);
        view.setBackgroundColor(0xFF448AFF);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                maybeShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashAdListener(SplashAdListener l) {
        listener = l;
        if (view.isAttachedToWindow()) {
            maybeShow();
        }
    }

    private void maybeShow() {
        final SplashAdListener l = listener;
        if (shown || l == null) {
            return;
        }
        shown = true;
        l.onSplashAdShow(this);
        TTAdSdk.postMainDelayed(() -> l.onSplashAdClose(this, 1), SHOW_MS);
    }
}
