/*
 * Routes each launch of the app. The first run goes to onboarding. Every later run either opens
 * MainActivity straight away or first loads a splash ad and renders it into a bare FrameLayout.
 * Every way the ad can end (load failure, render failure, a null ad, or the close callback) leads
 * into openMain, which is the one exit to MainActivity.
 */
package com.welrivo.xxp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.welrivo.xxp.ui.first_launch.OnboardingActivity
import com.welrivo.xxp.utils.SharedPreferencesManager

/**
 * Launcher. The first launch goes to onboarding; later launches show the splash ad (only when App
 * started the ad SDK after consent, and not when "vip_disable_ads" is on) and then MainActivity.
 */
class SplashActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Onboarding skips the ad decision entirely. The finish() and return stop the rest of
        // onCreate from running after the new activity has been started.
        if (SharedPreferencesManager.isFirstLaunch(this)) {
            SharedPreferencesManager.setFirstLaunch(this)
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            return
        }
        val disableAds = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getBoolean("vip_disable_ads", false)
        // The status is compared with != true, so a null status that has not been reported yet is
        // treated like a failure and the ad is skipped.
        if (disableAds || App.sdkInitStatus.value != true) {
            openMain()
            return
        }
        val container = FrameLayout(this)
        setContentView(container)
        val slot = AdSlot.Builder().setCodeId("YOUR_SPLASH_AD_CODE_ID").build()
        // The final 3000 is passed to loadSplashAd as the load timeout, in milliseconds.
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(slot, object : TTAdNative.CSJSplashAdListener {
            // Nothing happens on load success. The ad view is attached only after rendering
            // succeeds, in onSplashRenderSuccess.
            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {}

            override fun onSplashLoadFail(err: CSJAdError?) = openMain()

            override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                if (ad == null) return openMain()
                ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    override fun onSplashAdShow(ad: CSJSplashAd?) {}
                    override fun onSplashAdClick(ad: CSJSplashAd?) {}
                    override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) = openMain()
                })
                container.addView(ad.splashView)
            }

            override fun onSplashRenderFail(ad: CSJSplashAd?, err: CSJAdError?) = openMain()
        }, 3000)
    }

    private fun openMain() {
        // More than one callback can reach this point, for example a render failure and then a
        // close. This check keeps MainActivity from being started twice.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java).putExtra("launch_status", "VALID"))
        finish()
    }
}
