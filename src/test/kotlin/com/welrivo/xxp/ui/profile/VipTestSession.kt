/*
 * Lets tests act as the app toward the stub: get sends an authorised GET and parses the JSON
 * reply, and login signs a new user in and returns a token in the form the Authorization header
 * takes.
 */
package com.welrivo.xxp.ui.profile

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.logInNewUser
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Calls the stub's API as the app would, and signs a stub user in through [logInNewUser].
 */
object VipTestSession {
    private val client = OkHttpClient()

    /**
     * path is appended to the stub's base URL as it is, and token is sent unchanged, so it must
     * already carry its Bearer prefix, as login's result does.
     */
    fun get(path: String, token: String): JsonObject {
        val req = Request.Builder().url(TestBackend.server.baseUrl() + path).header("Authorization", token).build()
        return client.newCall(req).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** Adds the user (password demo1234), logs in and returns the stored "Bearer …" token. */
    fun login(phone: String): String = "Bearer ${logInNewUser(phone).accessToken}"
}
