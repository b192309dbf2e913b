/*
 * Wraps the JVerification SDK's init and pre-login steps and publishes their results into one
 * StateFlow snapshot. initSDK calls the SDK's init. Its callback reads verify and SMS
 * availability, pre-login cache validity and the SIM carrier, then stores them and notifies the
 * caller. When init succeeded and verification is enabled, the callback then starts preLogin
 * itself. preLogin marks the run as in progress before calling the SDK and clears that mark in its
 * listener.
 */
package com.welrivo.xxp.utils.onetouchlogin

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.RequestCallback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

object JVerificationHelper {
    /**
     * Every change goes through update with copy, so fields a step does not name keep their
     * earlier values.
     */
    private val _state = MutableStateFlow(JVerificationState())
    val state: StateFlow<JVerificationState> = _state

    fun initSDK(
        context: Context,
        timeOut: Int = 10000,
        onResult: ((success: Boolean, code: Int, msg: String) -> Unit)? = null
    ) {
        Log.d("JVerify", "开始初始化 JVerification SDK...")

        JVerificationInterface.init(context, timeOut, object : RequestCallback<String> {
            override fun onResult(code: Int, msg: String) {
                // 8000 is the SDK's init success code
                val success = (code == 8000)
                // These checks run whether or not init succeeded, so the state reflects them even
                // after a failure.
                val verifyEnable = JVerificationInterface.checkVerifyEnable(context)
                val smsEnable = JVerificationInterface.checkSmsEnable(context)
                val preloginCacheValid = JVerificationInterface.isValidePreloginCache(context)
                val operatorType = getOperatorType(context)

                Log.d("JVerify", "初始化完成，结果: code=$code, msg=$msg")
                Log.d("JVerify", "极光初始化是否成功: $success")

                _state.update {
                    it.copy(
                        initSuccess = success,
                        verifyEnable = verifyEnable,
                        smsEnable = smsEnable,
                        validCache = preloginCacheValid,
                        operatorType = operatorType,
                        lastCode = code,
                        lastMsg = msg
                    )
                }

                // The caller's callback runs before the automatic pre-login below is started.
                onResult?.invoke(success, code, msg)

                // If init failed or verification is unavailable, no pre-login is started here.
                if (success && verifyEnable) {
                    preLogin(context)
                }
            }
        })
    }

    fun preLogin(
        context: Context,
        timeOut: Int = 5000,
        enableSmsFallback: Boolean = false,
        onResult: ((success: Boolean, code: Int, msg: String) -> Unit)? = null
    ) {
        // A second call made while a run is in progress returns at once, and its onResult is never
        // invoked.
        if (state.value.isPreLoginRunning) return

        _state.update { it.copy(isPreLoginRunning = true) }

        val listener = PreLoginListener { code, content, _ ->
            // 7000 is the SDK's pre-login success code
            val success = (code == 7000)
            // After each attempt the cache validity and carrier are read again. A null content is
            // stored and passed on as an empty string.
            _state.update {
                it.copy(
                    isPreLoginRunning = false,
                    validCache = JVerificationInterface.isValidePreloginCache(context),
                    operatorType = getOperatorType(context),
                    lastCode = code,
                    lastMsg = content.orEmpty()
                )
            }
            onResult?.invoke(success, code, content.orEmpty())
        }

        // The SDK overload that takes a leading Boolean is used only when SMS fallback is
        // requested.
        if (enableSmsFallback) {
            JVerificationInterface.preLogin(true, context, timeOut, listener)
        } else {
            JVerificationInterface.preLogin(context, timeOut, listener)
        }
    }

    fun setLocationEnable(context: Context, enable: Boolean) {
        JVerificationInterface.setLocationEanable(context, enable)
    }

    private fun getOperatorType(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Maps the MCC+MNC code from simOperator to a carrier label. A null or empty value gives
        // the no-SIM label. For example, 46001 gives the China Unicom label, and an unlisted code
        // is shown raw inside the unknown label.
        return when (telephonyManager.simOperator ?: return "无SIM") {
            "" -> "无SIM"
            "46000", "46002", "46004", "46007", "46008" -> "中国移动"
            "46001", "46006", "46009" -> "中国联通"
            "46003", "46005", "46011" -> "中国电信"
            "46015", "46020" -> "中国广电"
            else -> "未知(${telephonyManager.simOperator})"
        }
    }
}
