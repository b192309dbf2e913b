/*
 * Starts the app process by storing a global instance, planting a Timber logging tree and
 * pre-creating the Media3 disk cache. It then starts the one-touch login and ad mediation SDKs
 * only if the stored privacy consent is set. sdkInitStatus reports the outcome: it is null before
 * onCreate decides, and true or false afterwards. The ad config's custom controller answers the
 * SDK's privacy questions from live permission checks and stored preferences each time the SDK
 * asks.
 */
package com.welrivo.xxp

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig
import com.welrivo.xxp.utils.AppPrefs
import com.welrivo.xxp.utils.CacheManager
import com.welrivo.xxp.utils.PermissionUtils
import com.welrivo.xxp.utils.SharedPreferencesManager
import com.welrivo.xxp.utils.onetouchlogin.JVerificationHelper
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    companion object {
        /**
         * Assigned first thing in onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException; the private setter keeps every other class from
         * reassigning it.
         */
        lateinit var instance: App
            private set

        // SDK 初始化状态
        private val _sdkInitStatus = MutableStateFlow<Boolean?>(null)
        /**
         * Collectors get only the latest value, so a quick true-then-false sequence during start
         * may reach them as just false.
         */
        val sdkInitStatus: StateFlow<Boolean?> = _sdkInitStatus
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        if (isAppDebuggable(this)) Timber.plant(Timber.DebugTree())
        else Timber.plant(Timber.DebugTree())

        // 预初始化 ExoPlayer 缓存（Media3）
        CacheManager.getCache(File(cacheDir, "media3_cache"))

        // Consent is read once per process start, and nothing in onCreate reads it again, so
        // agreeing later does not run this branch until the next launch.
        val hasAgreed = AppPrefs.hasAgreed(this)
        Timber.d("读取 has_agreed_privacy_code = %s", hasAgreed)

        if (hasAgreed) {
            Timber.i("用户已同意隐私政策，开始初始化极光和广告 SDK")
            JVerificationHelper.initSDK(this)
            // Set to true before the ad SDK starts, so observers see true at once; a start
            // failure, even one reported at once, overwrites it with false.
            _sdkInitStatus.value = true
            initMediationAdSdk(this)
        } else {
            Timber.w("用户未同意隐私政策，不初始化任何第三方 SDK")
            // Moves the status off null, so observers waiting for a decision get a definite answer
            // even when no SDK starts.
            _sdkInitStatus.value = false
        }
    }

    /**
     * The flag is one bit of the flags bitmask; AND-ing leaves a nonzero value only when that bit
     * is set, as in a debuggable build.
     */
    private fun isAppDebuggable(app: Application): Boolean {
        return 0 != (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
    }

    /**
     * 初始化穿山甲聚合广告 SDK
     */
    fun initMediationAdSdk(context: Context) {
        // init must come before start, because start uses the config, including the custom
        // controller, given here.
        TTAdSdk.init(context, buildConfig(context))
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                Timber.i("聚合广告 SDK 初始化成功")
                // 推送更新状态
                _sdkInitStatus.value = true
            }

            // msg may be null, so the log prints "-" in its place; either way the status ends as
            // false.
            override fun fail(code: Int, msg: String?) {
                Timber.w("聚合广告 SDK 初始化失败 code=%d msg=%s", code, msg ?: "-")
                _sdkInitStatus.value = false
            }
        })
    }

    /**
     * Mediation is enabled and multi-process support is off; the controller below decides what
     * device data the SDK may use.
     */
    fun buildConfig(context: Context): TTAdConfig {
        return TTAdConfig.Builder()
            .appId("YOUR_PANGLE_APP_ID")
            .appName("校小评")
            .useMediation(true)
            .debug(true)
            .themeStatus(0)
            .supportMultiProcess(false)
            .customController(getTTCustomController())
            .build()
    }

    /**
     * Each override computes its answer on every call, so permissions granted or revoked at
     * runtime show up the next time the SDK asks.
     */
    private fun getTTCustomController(): TTCustomController {
        return object : TTCustomController() {
            override fun isCanUseLocation(): Boolean =
                PermissionUtils.checkPermissions(
                    applicationContext,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )

            override fun isCanUsePhoneState(): Boolean =
                PermissionUtils.checkPermissions(
                    applicationContext,
                    arrayOf(Manifest.permission.READ_PHONE_STATE)
                )

            override fun isCanUseWifiState(): Boolean =
                PermissionUtils.checkPermissions(
                    applicationContext,
                    arrayOf(Manifest.permission.ACCESS_WIFI_STATE)
                )

            override fun isCanUseWriteExternal(): Boolean =
                PermissionUtils.checkPermissions(
                    applicationContext,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )

            override fun alist(): Boolean = false

            override fun isCanUseAndroidId(): Boolean =
                SharedPreferencesManager.isUseAndroidId(applicationContext)

            override fun getMediationPrivacyConfig(): MediationPrivacyConfig {
                return object : MediationPrivacyConfig() {
                    /**
                     * This inverts the stored preference: if personal ads are enabled (true), this
                     * returns false, so ads are not limited.
                     */
                    override fun isLimitPersonalAds(): Boolean =
                        !SharedPreferencesManager.isEnablePersonalAds(applicationContext)

                    override fun isProgrammaticRecommend(): Boolean =
                        SharedPreferencesManager.isEnableProgrammaticAds(applicationContext)
                }
            }
        }
    }
}
