/*
 * Keeps login data and app-wide flags in one private preference file, which a helper reopens on
 * every call. The token is stored as a plain string and the login response as Gson JSON. Each is
 * read back separately. Writes use apply(), so they are visible in memory at once and reach disk
 * later. Every boolean flag reads as true until false is stored.
 */
package com.welrivo.xxp.utils

import android.content.Context
import android.content.SharedPreferences
import com.welrivo.xxp.network.reponse.LoginResponse
import com.google.gson.Gson

object SharedPreferencesManager {
    /**
     * UserSession opens a file with the same name, so its values sit beside these and are wiped by
     * clearLoginData.
     */
    private const val PREFS_NAME = "MyAppPrefs"
    private const val AUTH_TOKEN = "auth_token"
    private const val USER_INFO = "user_info"
    private const val FIRST_LAUNCH = "first_launch"
    private const val USE_ANDROID_ID = "use_android_id"
    private const val ENABLE_PERSONAL_ADS = "enable_personal_ads"
    private const val ENABLE_PROGRAMMATIC_ADS = "enable_programmatic_ads"
    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Token and user info go into a single edit, so both are applied together.
     */
    fun storeLoginData(context: Context, token: String, userInfo: LoginResponse) {
        with(getSharedPreferences(context).edit()) {
            putString(AUTH_TOKEN, token)
            putString(USER_INFO, Gson().toJson(userInfo))
            apply()
        }
    }

    fun getToken(context: Context): String? {
        return getSharedPreferences(context).getString(AUTH_TOKEN, null)
    }

    fun getUserInfo(context: Context): LoginResponse? {
        val userInfoJson = getSharedPreferences(context).getString(USER_INFO, null)
        // Returns null when nothing was stored; no expiry or check is applied to the JSON.
        return userInfoJson?.let { Gson().fromJson(it, LoginResponse::class.java) }
    }

    fun clearLoginData(context: Context) {
        with(getSharedPreferences(context).edit()) {
            // clear() drops every key in the file, not only login data, so the first-launch and ad
            // flags fall back to their true defaults.
            clear()
            apply()
        }
    }
    fun removeToken(context: Context) {
        with(getSharedPreferences(context).edit()) {
            // Only the token is removed; the stored user info stays readable through getUserInfo.
            remove(AUTH_TOKEN)
            apply()
        }
    }
    fun isFirstLaunch(context: Context): Boolean {
        // Stays true until setFirstLaunch writes false or clearLoginData wipes the key.
        return getSharedPreferences(context).getBoolean(FIRST_LAUNCH, true)
    }

    fun setFirstLaunch(context: Context) {
        getSharedPreferences(context).edit().putBoolean(FIRST_LAUNCH, false).apply()
    }
    fun setUseAndroidId(context: Context, value: Boolean) {
        getSharedPreferences(context).edit().putBoolean(USE_ANDROID_ID, value).apply()
    }

    fun isUseAndroidId(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(USE_ANDROID_ID, true)
    }

    // 设置和获取广告开关状态的方法
    fun setEnablePersonalAds(context: Context, value: Boolean) {
        getSharedPreferences(context).edit().putBoolean(ENABLE_PERSONAL_ADS, value).apply()
    }

    fun isEnablePersonalAds(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(ENABLE_PERSONAL_ADS, true)
    }

    fun setEnableProgrammaticAds(context: Context, value: Boolean) {
        getSharedPreferences(context).edit().putBoolean(ENABLE_PROGRAMMATIC_ADS, value).apply()
    }

    fun isEnableProgrammaticAds(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(ENABLE_PROGRAMMATIC_ADS, true)
    }

}
