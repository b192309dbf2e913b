package com.welrivo.xxp

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.stub.StubBackend

/** One stub backend for the whole test run; the app reaches it through the xxp.base_url setting. */
object TestBackend {
    val server: StubBackend by lazy {
        StubBackend.start().also { System.setProperty("xxp.base_url", it.baseUrl()) }
    }

    /** Starts the server (if needed) before the app is created, and marks launch and consent as done. */
    fun ready(firstLaunch: Boolean = false, consentShown: Boolean = true): StubBackend {
        server
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", firstLaunch).commit()
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("permission_dialog_shown", consentShown).commit()
        return server
    }
}
