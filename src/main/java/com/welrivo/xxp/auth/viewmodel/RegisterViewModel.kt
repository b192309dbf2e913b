/*
 * Drives a phone-number registration screen through two independent state flows, one for sending
 * the SMS verification code and one for submitting the registration. Each public call first checks
 * its input locally, then sets Loading and launches a coroutine in viewModelScope. That coroutine
 * calls ApiService, passes the response to ensureOk and ends in Success or Error. Business error
 * codes are mapped to user-facing messages, and other exceptions fall back to their own message or
 * a generic network text. Nothing makes the caller send a code before calling register.
 */
package com.welrivo.xxp.auth.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.request.RegisterRequest
import com.welrivo.xxp.network.user.req.SendSmsReq
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class RegisterViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {
    
    /**
     * Starts Idle; only this class writes it, and the UI reads the read-only registerState view.
     */
    private val _registerState = MutableStateFlow<RegisterState>(RegisterState.Idle)
    val registerState: StateFlow<RegisterState> = _registerState.asStateFlow()
    
    /**
     * Kept apart from the register state, so an SMS failure never overwrites a registration result
     * and the reverse.
     */
    private val _verificationCodeState = MutableStateFlow<VerificationCodeState>(VerificationCodeState.Idle)
    val verificationCodeState: StateFlow<VerificationCodeState> = _verificationCodeState.asStateFlow()
    
    fun sendVerificationCode(phone: String) {
        // A blank phone fails at once, with no network call and no Loading state.
        if (phone.isBlank()) {
            _verificationCodeState.value = VerificationCodeState.Error("请输入手机号")
            return
        }
        
        // Set before launching, so observers see Loading right away. Nothing blocks a second call
        // while loading, so tapping again starts a parallel request.
        _verificationCodeState.value = VerificationCodeState.Loading
        
        viewModelScope.launch {
            try {
                val resp = apiService.sendSMS(SendSmsReq(phone))
                // Success is set only if ensureOk returns without throwing; a thrown BizException
                // goes to the code mapping below.
                ensureOk(resp)
                _verificationCodeState.value = VerificationCodeState.Success("验证码发送成功")
                // Only the last four characters of the phone are logged.
                Timber.i("[SMS] send success phoneTail=%s", phone.takeLast(4))
            } catch (e: BizException) {
                Timber.w("[SMS] send failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // Several codes share one message. For PARAM_INVALID and for any unlisted code,
                // the server message is shown unless it is blank. An unlisted code with an empty
                // message shows the default failure text.
                val friendly = when (e.code) {
                    BizCodes.PARAM_MISSING -> "手机号不能为空"
                    BizCodes.PARAM_PHONE_INVALID -> "手机号格式不正确"
                    BizCodes.PARAM_INVALID -> e.message.ifBlank { "手机号不合法" }
                    BizCodes.CONFLICT, BizCodes.REGISTER_PHONE_EXISTS -> "该手机号已注册，请直接登录"
                    BizCodes.SMS_PROVIDER_LIMITED -> "发送过于频繁，请稍后再试"
                    BizCodes.THIRD_PARTY_ERROR, BizCodes.SMS_SEND_FAILED, BizCodes.SMS_PROVIDER_UNAVAILABLE -> "短信服务异常，请稍后重试"
                    BizCodes.INTERNAL_ERROR -> "服务器异常，请稍后再试"
                    else -> e.message.ifBlank { "验证码发送失败" }
                }
                _verificationCodeState.value = VerificationCodeState.Error(friendly)
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation, such as when viewModelScope is cleared,
                // propagates instead of becoming an Error. This catch must stay before the generic
                // Exception catch.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[SMS] send failed (exception)")
                // A null or blank exception message falls back to the network error text.
                _verificationCodeState.value = VerificationCodeState.Error(e.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试")
            }
        }
    }
    
    fun register(phone: String, password: String, confirmPassword: String, verificationCode: String) {
        // All four fields are checked before the password match, and both checks run before
        // Loading is set.
        if (phone.isBlank() || password.isBlank() || confirmPassword.isBlank() || verificationCode.isBlank()) {
            _registerState.value = RegisterState.Error("所有字段均为必填")
            return
        }
        if (password != confirmPassword) {
            _registerState.value = RegisterState.Error("两次输入的密码不一致")
            return
        }
        _registerState.value = RegisterState.Loading
        viewModelScope.launch {
            try {
                // confirmPassword is only compared locally and is never sent.
                val resp = apiService.register(
                    RegisterRequest(
                        phone = phone,
                        password = password,
                        verificationCode = verificationCode
                    )
                )
                ensureOk(resp)
                _registerState.value = RegisterState.Success("注册成功，跳转至登录")
                Timber.i("[REGISTER] success phone=%s", phone.takeLast(4))
            } catch (e: BizException) {
                Timber.w("[REGISTER] failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // Unlike the SMS mapping, CONFLICT and the PARAM codes fall through to the server
                // message here.
                val friendly = when (e.code) {
                    BizCodes.REGISTER_PHONE_EXISTS -> "该手机号已注册，请直接登录"
                    BizCodes.REGISTER_SMS_CODE_WRONG -> "验证码错误，请重新输入"
                    BizCodes.REGISTER_SMS_CODE_EXPIRED -> "验证码已过期，请重新获取"
                    BizCodes.REGISTER_TOO_FREQUENT -> "操作过于频繁，请稍后再试"
                    BizCodes.SMS_SEND_FAILED, BizCodes.SMS_PROVIDER_UNAVAILABLE -> "短信服务异常，请稍后重试"
                    else -> e.message.ifBlank { "注册失败" }
                }
                _registerState.value = RegisterState.Error(friendly)
            } catch (e: CancellationException) {
                // Same as the SMS path: cancellation is rethrown and never shown as an error.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[REGISTER] failed (exception)")
                _registerState.value = RegisterState.Error(e.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试")
            }
        }
    }
}
