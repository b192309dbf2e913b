/*
 * Gives read-only session values through getters that reopen the MyAppPrefs file via App.instance
 * on every access. Each read therefore sees the latest stored value, and a missing entry reads as
 * 0 or null.
 */
package com.welrivo.xxp.utils

import android.content.Context
import android.content.SharedPreferences
import com.welrivo.xxp.App

object UserSession {
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    val userId: Long
        get() = prefs.getLong("id", 0L)
    val accessToken: String?
        get() = prefs.getString("access_token", null)
    val vip: String?
        get() = prefs.getString("vip", null)
    val vipType: String?
        get() = prefs.getString("vip_type", null)
    val vipExpirationTime: String?
        get() = prefs.getString("vip_expiration_time", null)
}
