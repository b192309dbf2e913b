package com.welrivo.xxp.ui.profile

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.network.reponse.LoginResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Signs a stub user in through user/login and stores the result as LoginViewModel.saveUserInfo does;
 * opens MainActivity at a route of its NavHost.
 */
object VipTestSession {
    private val client = OkHttpClient()

    fun post(path: String, body: Any, token: String? = null): JsonObject {
        val req = Request.Builder().url(TestBackend.server.baseUrl() + path)
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", it) } }
            .build()
        return client.newCall(req).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    fun get(path: String, token: String): JsonObject {
        val req = Request.Builder().url(TestBackend.server.baseUrl() + path).header("Authorization", token).build()
        return client.newCall(req).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** Adds the user (password demo1234), logs in and returns the stored "Bearer …" token. */
    fun login(phone: String): String {
        TestBackend.server.addUser(phone, "demo1234")
        val data = post("user/login", mapOf("phone" to phone, "password" to "demo1234")).getAsJsonObject("data")
        val login = Gson().fromJson(data, LoginResponse::class.java)
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        prefs.edit().apply {
            putString("access_token", "Bearer ${login.accessToken}")
            putString("refresh_token", login.refreshToken)
            putString("user_info", Gson().toJson(login))
            putString("vip", login.vip)
            putString("vip_type", login.vipType)
            putString("vip_expiration_time", login.vipExpirationTime)
            putString("vip_key", login.vipKey)
            putLong("id", login.id)
        }.commit()
        return "Bearer ${login.accessToken}"
    }

    /**
     * Opens MainActivity and navigates its NavController to [route], as the profile tab's menu (not in
     * this build) does; the controller is the one the NavHost observes the activity's lifecycle with.
     */
    fun openMainAt(route: String): ActivityScenario<MainActivity> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        return ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).putExtra("launch_status", "VALID"))
            .onActivity { activity ->
                val observerMap = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
                @Suppress("UNCHECKED_CAST")
                val observers = observerMap.get(activity.lifecycle) as Iterable<Map.Entry<Any, Any>>
                observers.map { it.key }
                    .flatMap { o -> o.javaClass.declaredFields.map { f -> f.isAccessible = true; f.get(o) } }
                    .filterIsInstance<NavController>().first()
                    .navigate(route)
            }
    }
}
