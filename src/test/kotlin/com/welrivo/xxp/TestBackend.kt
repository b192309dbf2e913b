/*
 * Shared set-up for the Robolectric tests. One StubBackend is started lazily for the whole JVM,
 * and its address is published as the xxp.base_url system property before app code builds its
 * network stack. ready writes the launch and consent flags. login and api assemble the app's own
 * NetworkModule pieces, either to log in or to give hand-built view models a client. waitUntil
 * pumps the main looper so that results those view models post actually get applied. ready has to
 * run first in each test, since it is what starts the server.
 */
package com.welrivo.xxp

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.auth.viewmodel.LoginState
import com.welrivo.xxp.auth.viewmodel.LoginViewModel
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.NetworkModule
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.stub.StubBackend
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf

/** One stub backend for the whole test run; the app reaches it through the xxp.base_url setting. */
object TestBackend {
    /**
     * Because the property is lazy, the server starts on first access and the property is set only
     * once. Later tests in the same JVM reuse this instance and its address.
     */
    val server: StubBackend by lazy {
        StubBackend.start().also { System.setProperty("xxp.base_url", it.baseUrl()) }
    }

    /** Starts the server (if needed) before the app is created, and marks launch and consent as done. */
    fun ready(firstLaunch: Boolean = false, consentShown: Boolean = true): StubBackend {
        // Touching server forces the lazy start, so xxp.base_url is set before the app reads its
        // base URL.
        server
        val context = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so both flags are in place before any activity reads them.
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", firstLaunch).commit()
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("permission_dialog_shown", consentShown).commit()
        return server
    }

    /**
     * Logs [phone] in through the app's own LoginViewModel (call after [ready], before launching a
     * screen), so MyAppPrefs holds the session exactly as after a login on the login screen.
     */
    fun login(phone: String, password: String = "demo1234"): LoginResponse {
        // A freshly built OkHttpClient carries no interceptors, which is enough for a login that
        // needs no token.
        val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(NetworkModule.provideBaseUrl(), OkHttpClient()))
        val viewModel = LoginViewModel(api)
        viewModel.login(phone, password, true)
        // login answers asynchronously. The state stays Loading until the result is posted to the
        // main looper, which waitUntil keeps running.
        waitUntil { viewModel.loginState.value !is LoginState.Loading }
        val state = viewModel.loginState.value
        check(state is LoginState.Success) { "login of $phone failed: $state" }
        return state.userInfo
    }

    /** The app's own ApiService (stored token and refresh included), for a view model made by hand. */
    fun api(): ApiService {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val client = NetworkModule.provideOkHttpClient(app, NetworkModule.provideLoggingInterceptor(), NetworkModule.provideAuthenticator(app))
        return NetworkModule.provideApiService(NetworkModule.provideRetrofit(NetworkModule.provideBaseUrl(), client))
    }

    /** Runs the main looper (where view models apply their answers) until [condition] holds, for up to 10 s. */
    fun waitUntil(condition: () -> Boolean) {
        // The deadline is checked only between polls. Each poll idles the main looper and then
        // sleeps 5 ms, which gives network threads time to deliver.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in 10 s" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
