/*
 * Helpers the UI tests share for starting MainActivity and for logging in without the login
 * screen. Every launch goes through mainIntent, which carries launch_status VALID as the splash
 * screen would, so MainActivity shows its normal content. launchAtRoute adds NavController's
 * explicit deep-link extras to open a route directly. postToStub and logInNewUser talk to the stub
 * server over a plain OkHttpClient, and logInNewUser then stores the session in MyAppPrefs the way
 * the app's login does.
 */
package com.welrivo.xxp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** MainActivity's intent as the splash screen sends it. */
private fun mainIntent() =
    Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("launch_status", "VALID")

/** Starts MainActivity as the splash screen hands on to it. */
fun launchMain(): ActivityScenario<MainActivity> = ActivityScenario.launch(mainIntent())

/** Starts MainActivity and opens the login screen as a user does: the 我的 tab, then 登录 / 注册. */
fun ComposeTestRule.openLoginFromProfile(): ActivityScenario<MainActivity> = launchMain().also {
    // Both taps come straight after launch. Each lookup on the rule waits for Compose to be idle
    // first.
    onNodeWithText("我的").performClick()
    onNodeWithText("登录 / 注册").performClick()
}

/**
 * Opens MainActivity at a NavHost route, through
 * NavController's explicit deep link extras: the graph (id 0, it has no route) then the destination, whose
 * id is its route's hash; [args] are the route's arguments.
 */
fun launchAtRoute(route: String, args: Bundle = Bundle()): ActivityScenario<MainActivity> {
    // The id array reads like a back stack: 0 for the graph, then the destination's id, which is
    // the hashCode of the full route URI string. The two task flags start the activity in a fresh
    // task.
    return ActivityScenario.launch(
        mainIntent()
            .putExtra("android-support-nav:controller:deepLinkIds", intArrayOf(0, "android-app://androidx.navigation/$route".hashCode()))
            .putExtra("android-support-nav:controller:deepLinkExtras", args)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
}

/** POSTs [body] as JSON to the stub's [path] as the app would, [authorization] as its header; answers the envelope. */
fun postToStub(path: String, body: Any, authorization: String? = null): JsonObject {
    val req = Request.Builder().url(TestBackend.server.baseUrl() + path)
        .post(Gson().toJson(body).toRequestBody("application/json".toMediaType()))
    // The header is added only when authorization is given, and its value is sent as is, so
    // callers must include any Bearer prefix themselves.
    authorization?.let { req.header("Authorization", it) }
    // A synchronous call on the test thread. The body is parsed into a JsonObject whatever the
    // status code, and use closes the response afterwards.
    return OkHttpClient().newCall(req.build()).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
}

/** A new stub user, logged in through user/login and stored as LoginViewModel.saveUserInfo stores it. */
fun logInNewUser(phone: String): LoginResponse {
    TestBackend.server.addUser(phone, "demo1234")
    val json = postToStub("user/login", mapOf("phone" to phone, "password" to "demo1234"))
    // The login payload sits under the envelope's data field.
    val login = Gson().fromJson(json.getAsJsonObject("data"), LoginResponse::class.java)
    // The access token is stored with a Bearer prefix, so requests built from these prefs carry it
    // unchanged. The other keys copy the fields of the login answer.
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit()
        .putString("access_token", "Bearer ${login.accessToken}")
        .putString("refresh_token", login.refreshToken)
        .putString("user_info", Gson().toJson(login))
        .putString("vip", login.vip)
        .putString("vip_type", login.vipType)
        .putString("vip_expiration_time", login.vipExpirationTime)
        .putString("vip_key", login.vipKey)
        .putLong("id", login.id)
        .commit()
    return login
}
