/*
 * Checks login input, calls the API on viewModelScope and publishes progress through a read-only
 * StateFlow for the UI. Both login paths set Loading, then end in Success or Error. On success
 * they first remove cached school-detail entries, then write the tokens and profile into
 * "MyAppPrefs", and only then emit Success. Business errors become user messages, with
 * UNAUTHORIZED given its own text, while cancellation is rethrown.
 */
package com.welrivo.xxp.auth.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.App
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.network.request.LoginRequest
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    /**
     * Only this class writes the state; collectors get the read-only view below.
     */
    private val _loginState = MutableStateFlow<LoginState>(LoginState.Idle)
    val loginState: StateFlow<LoginState> = _loginState.asStateFlow()

    /**
     * A blank field is checked before the agreement, so blank input with the box unchecked reports
     * the empty-field message, and no request is sent.
     */
    fun login(phone: String, password: String, isAgreementChecked: Boolean) {
        if (phone.isBlank() || password.isBlank()) {
            _loginState.value = LoginState.Error("手机号和密码不能为空")
            return
        }
        if (!isAgreementChecked) {
            _loginState.value = LoginState.Error("请同意用户协议")
            return
        }
        // Loading is set before launch, so the UI sees it before the coroutine starts.
        _loginState.value = LoginState.Loading
        viewModelScope.launch {
            try {
                // A BizException from the call or from unwrap goes to the first catch; any other
                // exception except cancellation goes to the last one.
                val response = apiService.login(LoginRequest(phone, password))
                    .unwrap()
                // Clearing before saving means no school-detail entry from before this login stays
                // in prefs.
                clearSchoolDetailsCache()
                saveUserInfo(response)
                _loginState.value = LoginState.Success(response)
                Timber.i("[LOGIN] success userId=%s vip=%s", response.id, response.vip)
            } catch (e: BizException) {
                Timber.w("[LOGIN] failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // An UNAUTHORIZED code gets the fixed credentials message; another code with a
                // blank message gets the generic failure text; a non-blank server message is shown
                // as is.
                _loginState.value = LoginState.Error(
                    if (e.code == BizCodes.UNAUTHORIZED) "用户名或密码错误" else e.message.ifBlank { "登录失败" }
                )
            } catch (e: CancellationException) {
                // Let coroutine cancellation propagate
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[LOGIN] failed (exception)")
                // A null or blank message falls back to the network-error text.
                _loginState.value = LoginState.Error(e.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试")
            }
        }
    }

    /**
     * Same flow as login, but with no agreement check.
     */
    fun oneClickLogin(token: String) {
        if (token.isBlank()) {
            _loginState.value = LoginState.Error("一键登录 token 为空")
            return
        }
        _loginState.value = LoginState.Loading
        viewModelScope.launch {
            try {
                // The request body is a one-entry map, so the token is sent under the "token" key.
                val response = apiService.loginByToken(mapOf("token" to token)).unwrap()
                clearSchoolDetailsCache()
                saveUserInfo(response)
                _loginState.value = LoginState.Success(response)
                Timber.i("[LOGIN] oneclick success userId=%s vip=%s", response.id, response.vip)
            } catch (e: BizException) {
                Timber.w("[LOGIN] oneclick failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                _loginState.value = LoginState.Error(
                    if (e.code == BizCodes.UNAUTHORIZED) "一键登录验证失败" else e.message.ifBlank { "登录失败" }
                )
            } catch (e: CancellationException) {
                // Let coroutine cancellation propagate
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[LOGIN] oneclick failed (exception)")
                _loginState.value = LoginState.Error(e.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试")
            }
        }
    }

    /**
     * Until this is called, the last Success or Error stays current for any new collector.
     */
    fun resetLoginState() {
        _loginState.value = LoginState.Idle
    }

    private fun saveUserInfo(loginResponse: LoginResponse) {
        val prefs = App.instance.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        prefs.edit().apply {
            // A token "abc" is stored as "Bearer abc".
            putString("access_token", "Bearer ${loginResponse.accessToken}")
            putString("refresh_token", loginResponse.refreshToken)
            // The whole response is also kept as JSON, next to the separate fields below.
            putString("user_info", Gson().toJson(loginResponse))
            putString("vip", loginResponse.vip)
            putString("vip_type", loginResponse.vipType)
            putString("vip_expiration_time", loginResponse.vipExpirationTime)
            putString("vip_key", loginResponse.vipKey)
            putLong("id", loginResponse.id)
            apply()
        }
    }

    /**
     * Removes every key with either prefix, such as "schoolDetail_1001", and leaves all other keys
     * alone.
     */
    private fun clearSchoolDetailsCache() {
        val prefs = App.instance.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The school-detail caches are kept per school code.
        prefs.all.keys
            .filter { it.startsWith("schoolDetail_") || it.startsWith("lastFetchedSchoolDetailTime_") }
            .forEach { editor.remove(it) }
        // Keys are read from a snapshot, and the removals are queued on the editor and applied
        // together here.
        editor.apply()
    }
}
