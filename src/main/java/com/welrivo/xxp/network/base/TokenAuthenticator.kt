/*
 * Recovers from HTTP 401 replies. OkHttp calls authenticate, which posts the stored refresh token
 * through a separate client and saves the new token pair into the preferences the NetworkModule
 * interceptor reads. It then returns the original request with the new header, and OkHttp retries
 * it. If the server rejects the refresh, the preferences are wiped and Unauthorized is emitted. A
 * thrown exception only gives up. A flag guarded by lock lets one refresh run at a time.
 */
package com.welrivo.xxp.network.base

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Token 刷新认证器。
 *
 * 触发条件：
 * - HTTP 401（token 过期 / 无效）
 *
 * 刷新逻辑：
 * 1. 取本地保存的 refreshToken
 * 2. 调后端刷新接口 → 成功则更新本地两个 token，并返回新请求（自动重试原请求）
 * 3. 刷新失败则清空本地 token，并发出 [NetworkStatus.Unauthorized]
 *
 * 注意：刷新维护一把 lock，避免并发请求重复刷新。
 */
class TokenAuthenticator(
    private val app: Application
) : Authenticator {

    private val prefs by lazy { app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE) }

    /** 专门用于刷新的客户端，不带鉴权拦截器与 authenticator，避免循环 */
    private val refreshClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.HEADERS })
            .build()
    }

    private val gson = Gson()
    private val jsonMediaType = "application/json".toMediaType()
    private val lock = Any()
    @Volatile private var isRefreshing = false

    override fun authenticate(route: Route?, response: Response): Request? {
        // Without a refresh token, OkHttp hands the 401 to the caller and no logout event is sent.
        val refreshToken = prefs.getString("refresh_token", null) ?: return null

        synchronized(lock) {
            // A 401 that arrives while another refresh runs gets null at once and fails with its
            // own 401 instead of waiting for the new token.
            if (isRefreshing) return null
            isRefreshing = true
        }

        try {
            val body = gson.toJson(mapOf("refreshToken" to refreshToken))
                .toRequestBody(jsonMediaType)// 复用已存在的jsonMediaType
            val refreshReq = Request.Builder()
                .url(NetworkModule.provideBaseUrl() + "user/refresh")
                .post(body)
                .build()

            val refreshResp = refreshClient.newCall(refreshReq).execute()
            if (refreshResp.isSuccessful) {
                val json = refreshResp.body?.string()
                val map = gson.fromJson(json, Map::class.java) as Map<String, Any?>
                // Gson reads JSON numbers in an untyped map as Double, so a code of 0 arrives as
                // 0.0. A missing or non-numeric code becomes -1.
                val code = (map["code"] as? Double)?.toInt() ?: -1
                if (code == 0) {
                    @Suppress("UNCHECKED_CAST")
                    val data = map["data"] as Map<String, String>
                    val newToken = data["accessToken"]
                    val newRefresh = data["refreshToken"]
                    if (newToken != null && newRefresh != null) {
                        // The access token is stored with its Bearer prefix because the
                        // interceptor sends the stored value as is.
                        prefs.edit()
                            .putString("access_token", "Bearer $newToken")
                            .putString("refresh_token", newRefresh)
                            .apply()
                        return response.request.newBuilder()
                            .header("Authorization", "Bearer $newToken")
                            .build()
                    }
                }
            }
            // 刷新失败：清空 token，触发强制登出
            refreshResp.close()
            // clear removes every key in MyAppPrefs, not only the two tokens.
            prefs.edit().clear().apply()
            CoroutineScope(Dispatchers.Main).launch {
                NetworkStatusManager.emit(NetworkStatus.Unauthorized)
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // This runs on every exit, including the early returns, so a later 401 can refresh
            // again.
            synchronized(lock) { isRefreshing = false }
        }
    }
}
