/*
 * Drives the forgot-password screen. Each public call launches a coroutine in viewModelScope,
 * calls ApiService, checks the reply with ensureOk, and publishes one user-facing message into a
 * single StateFlow. Business failures are mapped from BizCodes to fixed texts. Other exceptions
 * fall back to their own message or a generic network text, and cancellation is rethrown. Both
 * operations share that one message slot, so whichever finishes last overwrites the other, and the
 * UI is expected to call clearMessage after showing a message.
 */
package com.welrivo.xxp.auth.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.user.req.ResetSmsReq
import com.welrivo.xxp.network.user.req.UpdatePasswordReq

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

@HiltViewModel
class ForgotPasswordViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    // Action: 告知UI发生了什么（比如 "验证码已发送"）
    private val _uiState = MutableStateFlow<String?>(null)
    val uiState = _uiState

    /**
     * 发送重置验证码
     */
    fun sendSms(phone: String) {
        viewModelScope.launch {
            try {
                // The success text is set only when ensureOk returns without throwing.
                apiService.sendResetSms(ResetSmsReq(phone)).ensureOk()
                _uiState.value = "验证码已发送"
            } catch (e: BizException) {
                Timber.w("[RESET_SMS] failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                val msg = when (e.code) {
                    BizCodes.NOT_FOUND -> "该手机号未注册"
                    // A non-blank server message is shown as is; only a blank one falls back to
                    // the fixed format hint.
                    BizCodes.PARAM_PHONE_INVALID, BizCodes.PARAM_INVALID -> e.message.ifBlank { "手机号格式不正确" }
                    BizCodes.SMS_PROVIDER_LIMITED -> "发送过于频繁，请稍后再试"
                    BizCodes.THIRD_PARTY_ERROR, BizCodes.SMS_SEND_FAILED, BizCodes.SMS_PROVIDER_UNAVAILABLE -> "短信服务异常，请稍后重试"
                    BizCodes.PARAM_MISSING -> "手机号不能为空"
                    BizCodes.INTERNAL_ERROR -> "服务器异常，请稍后再试"
                    else -> e.message.ifBlank { "发送失败" }
                }
                _uiState.value = msg
            } catch (ex: CancellationException) {
                throw ex // 不吃掉取消
            } catch (ex: Exception) {
                Timber.e(ex, "[RESET_SMS] failed (exception)")
                // A null or blank localizedMessage falls back to the generic network text.
                _uiState.value = ex.localizedMessage?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试"
            }
        }
    }

    /**
     * 提交新密码，重置密码
     */
    fun resetPassword(phone: String, newPassword: String, code: String) {
        viewModelScope.launch {
            try {
                val req = UpdatePasswordReq(phone, newPassword, code)
                apiService.updatePassword(req).ensureOk() // <-- 调用接口
                _uiState.value = "密码重置成功"
            } catch (e: BizException) {
                Timber.w("[RESET_PWD] failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                val msg = when (e.code) {
                    BizCodes.PARAM_SMS_CODE_INVALID -> "验证码错误"
                    BizCodes.PARAM_SMS_CODE_EXPIRED -> "验证码已过期，请重新获取"
                    BizCodes.PARAM_PASSWORD_INVALID -> "新密码不符合规则"
                    BizCodes.NOT_FOUND -> "该手机号未注册"
                    BizCodes.CONFLICT -> "新密码与旧密码相同"
                    BizCodes.PARAM_MISSING -> "请填写完整信息"
                    BizCodes.INTERNAL_ERROR -> "服务器异常，请稍后再试"
                    else -> e.message.ifBlank { "重置失败" }
                }
                _uiState.value = msg
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                Timber.e(ex, "[RESET_PWD] failed (exception)")
                _uiState.value = ex.localizedMessage?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试"
            }
        }
    }

    /**
     * 用于 UI 提示后清除状态
     */
    fun clearMessage() {
        // Resetting to null lets a later identical message register again, since StateFlow ignores
        // assignments equal to its current value.
        _uiState.value = null
    }
}
