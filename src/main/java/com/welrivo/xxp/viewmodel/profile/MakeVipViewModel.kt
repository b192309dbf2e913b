/*
 * Runs the VIP purchase flow. User choices for pay method, plan and agreement build up in one
 * MakeVipUiState flow. The create-order methods turn them into an Alipay order string or WeChat
 * pay params, which the payment SDK then uses, and the SDK result callbacks start a server-side
 * status poll keyed by the stored order number. Every update replaces the whole state with a copy,
 * so fields a copy does not name keep their old values. Starting a new order, a new poll, a cancel
 * or fail callback, or clearing the model cancels the previous poll job.
 */
package com.welrivo.xxp.viewmodel.profile

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.pay.MakeVipUiState
import com.welrivo.xxp.network.pay.PayMethod
import com.welrivo.xxp.network.pay.VipPayStatusResp
import com.welrivo.xxp.network.pay.alipay.VipCreateAlipayReq
import com.welrivo.xxp.network.pay.wechatpay.VipCreateWechatAppReq
import com.welrivo.xxp.utils.UserSession
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class MakeVipViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    /**
     * Every method writes by copying the current value. Coroutines read _uiState.value again after
     * suspending rather than reusing a snapshot, so changes made meanwhile are kept.
     */
    private val _uiState = MutableStateFlow(MakeVipUiState())
    val uiState: StateFlow<MakeVipUiState> = _uiState.asStateFlow()

    /**
     * Handle to the running status poll, or null when there is none. Only startPayStatusPolling
     * assigns it and cancelPayStatusPolling clears it.
     */
    private var payStatusPollingJob: Job? = null

    // 修改支付方式
    fun selectPayMethod(method: PayMethod) {
        _uiState.value = _uiState.value.copy(payMethod = method)
    }

    // 修改协议勾选状态
    fun setAgreed(agreed: Boolean) {
        _uiState.value = _uiState.value.copy(agreed = agreed)
    }

    /**
     * The code is not checked here; it is sent unchanged as plan in the next create-order request.
     */
    fun selectPlan(planCode: String) {
        _uiState.value = _uiState.value.copy(selectedPlanCode = planCode)
    }

    // 清理 error/tip
    fun clearMessage() {
        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            tipMessage = null
        )
    }

    /**
     * Resets the one-shot order string to null so it is not seen again as new. orderNo stays set,
     * so polling can still find the order.
     */
    fun consumeOrderStr() {
        _uiState.value = _uiState.value.copy(orderStr = null)
    }

    fun consumeWechatPayParams() {
        _uiState.value = _uiState.value.copy(wechatPayParams = null)
    }

    /**
     * 创建支付宝订单
     */
    fun createAlipayOrder() {
        // Both checks run synchronously on this snapshot. A failed check only sets errorMessage,
        // with no loading state and no network call.
        val currentState = _uiState.value

        if (!currentState.agreed) {
            _uiState.value = currentState.copy(
                errorMessage = "请先勾选会员协议"
            )
            return
        }

        val userId = UserSession.userId

        // A userId of zero or below counts as not logged in.
        if (userId <= 0L) {
            _uiState.value = currentState.copy(
                errorMessage = "登录状态无效，请重新登录"
            )
            return
        }

        // Stops any poll for an earlier order first, so a late poll result cannot overwrite the
        // state of the order being created.
        cancelPayStatusPolling()

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                isPolling = false,
                errorMessage = null,
                tipMessage = null
            )

            try {
                Timber.d(
                    "[VIP_PAY] start create alipay order, userId=%s, plan=%s",
                    userId,
                    _uiState.value.selectedPlanCode
                )

                // The plan is read when the coroutine runs, so a selectPlan made between the click
                // and this point is included.
                val request = VipCreateAlipayReq(
                    userId = userId,
                    plan = _uiState.value.selectedPlanCode
                )

                // A BizException thrown by this call is mapped to a message by the first catch
                // branch. Any other exception goes to the generic branch.
                val response = apiService.createAlipayAppPay(request).unwrap()

                Timber.d(
                    "[VIP_PAY] create alipay order success, orderNo=%s, plan=%s, orderStrLength=%s",
                    response.outTradeNo,
                    _uiState.value.selectedPlanCode,
                    response.orderStr.length
                )

                // orderNo is kept for later status queries. orderStr is a one-shot value cleared
                // by consumeOrderStr.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    orderNo = response.outTradeNo,
                    orderStr = response.orderStr
                )
            } catch (e: BizException) {
                Timber.e(e, "[VIP_PAY] create alipay order biz error")

                // The three auth codes always give the re-login text, even when the server sent
                // its own message. Other codes use a non-blank e.message, else a fallback; for
                // example, an empty message gives the fallback.
                val message = when (e.code) {
                    BizCodes.UNAUTHORIZED, BizCodes.TOKEN_INVALID, BizCodes.TOKEN_EXPIRED -> "登录已失效，请重新登录"
                    else -> e.message?.takeIf { it.isNotBlank() } ?: "创建订单失败"
                }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = message
                )
            } catch (e: Exception) {
                Timber.e(e, "[VIP_PAY] create alipay order exception")

                // Any other failure shows the exception message if it is non-blank, otherwise the
                // generic network text.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message?.takeIf { it.isNotBlank() }
                        ?: "网络异常，请稍后重试"
                )
            }
        }
    }

    /**
     * 创建微信支付订单
     */
    fun createWechatOrder() {
        // Same checks and flow as createAlipayOrder, but the result is wechatPayParams instead of
        // orderStr.
        val currentState = _uiState.value

        if (!currentState.agreed) {
            _uiState.value = currentState.copy(
                errorMessage = "请先勾选会员协议"
            )
            return
        }

        val userId = UserSession.userId

        if (userId <= 0L) {
            _uiState.value = currentState.copy(
                errorMessage = "登录状态无效，请重新登录"
            )
            return
        }

        cancelPayStatusPolling()

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                isPolling = false,
                errorMessage = null,
                tipMessage = null
            )

            try {
                Timber.d(
                    "[VIP_PAY] start create wechat order, userId=%s, plan=%s",
                    userId,
                    _uiState.value.selectedPlanCode
                )

                val request = VipCreateWechatAppReq(
                    userId = userId,
                    plan = _uiState.value.selectedPlanCode
                )

                val response = apiService.createWechatAppPay(request).unwrap()

                Timber.d(
                    "[VIP_PAY] create wechat order success, orderNo=%s, prepayId=%s",
                    response.outTradeNo,
                    response.payParams.prepayId
                )

                // wechatPayParams is one-shot and is reset by consumeWechatPayParams. orderNo is
                // kept for polling.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    orderNo = response.outTradeNo,
                    wechatPayParams = response.payParams
                )
            } catch (e: BizException) {
                Timber.e(e, "[VIP_PAY] create wechat order biz error")

                val message = when (e.code) {
                    BizCodes.UNAUTHORIZED, BizCodes.TOKEN_INVALID, BizCodes.TOKEN_EXPIRED -> "登录已失效，请重新登录"
                    else -> e.message?.takeIf { it.isNotBlank() } ?: "创建微信订单失败"
                }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = message
                )
            } catch (e: Exception) {
                Timber.e(e, "[VIP_PAY] create wechat order exception")

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message?.takeIf { it.isNotBlank() }
                        ?: "网络异常，请稍后重试"
                )
            }
        }
    }

    /**
     * 支付宝 SDK 返回结果
     */
    fun onAlipayResult(resultStatus: String, memo: String) {
        Timber.d(
            "[VIP_PAY] alipay result, resultStatus=%s, memo=%s",
            resultStatus,
            memo
        )

        // Only "9000" and "8000" lead to a server poll, and both need a stored orderNo; without
        // one they only set a tip. "6001" and every other value stop polling and show an error.
        when (resultStatus) {
            "9000" -> {
                // orEmpty().trim() sends a null, empty or whitespace-only order number into the
                // blank branch.
                val orderNo = _uiState.value.orderNo.orEmpty().trim()

                if (orderNo.isBlank()) {
                    _uiState.value = _uiState.value.copy(
                        tipMessage = "支付结果已返回，请稍后查看会员状态"
                    )
                    return
                }

                startPayStatusPolling(outTradeNo = orderNo)
            }

            "8000" -> {
                val orderNo = _uiState.value.orderNo.orEmpty().trim()

                if (orderNo.isBlank()) {
                    _uiState.value = _uiState.value.copy(
                        tipMessage = "支付结果确认中，请稍后查看"
                    )
                    return
                }

                startPayStatusPolling(outTradeNo = orderNo)
            }

            "6001" -> {
                // Stops any poll that is running so it cannot later replace this error with a poll
                // result.
                cancelPayStatusPolling()

                _uiState.value = _uiState.value.copy(
                    isPolling = false,
                    errorMessage = "你已取消支付"
                )
            }

            else -> {
                cancelPayStatusPolling()

                // A blank memo, such as "" or "  ", falls back to the generic not-completed text.
                _uiState.value = _uiState.value.copy(
                    isPolling = false,
                    errorMessage = memo.ifBlank {
                        "支付未完成，请稍后重试"
                    }
                )
            }
        }
    }

    /**
     * 微信 SDK 返回成功后，启动服务端轮询确认。
     */
    fun onWechatPaySuccessFromClient() {
        // The client success callback is not taken as proof of payment; the state changes to paid
        // only after a server query confirms it.
        val orderNo = _uiState.value.orderNo.orEmpty().trim()

        if (orderNo.isBlank()) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "未获取到订单号，暂时无法确认支付状态"
            )
            return
        }

        startPayStatusPolling(outTradeNo = orderNo)
    }

    fun onWechatPayCancelFromClient() {
        cancelPayStatusPolling()

        _uiState.value = _uiState.value.copy(
            isPolling = false,
            errorMessage = "你已取消微信支付"
        )
    }

    /**
     * For example, code -2 with an empty message gives the fallback text with -2 appended.
     */
    fun onWechatPayFailFromClient(code: Int, message: String) {
        cancelPayStatusPolling()

        _uiState.value = _uiState.value.copy(
            isPolling = false,
            errorMessage = message.ifBlank { "微信支付失败，错误码：$code" }
        )
    }

    /**
     * 手动查询支付结果。
     */
    fun checkPayStatusManually() {
        val orderNo = _uiState.value.orderNo.orEmpty().trim()

        if (orderNo.isBlank()) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "当前没有可查询的订单"
            )
            return
        }

        // With maxAttempts = 1, the only index is also the last, so the query runs once with no
        // delay.
        startPayStatusPolling(
            outTradeNo = orderNo,
            maxAttempts = 1
        )
    }

    /**
     * 轮询订单状态。
     */
    private fun startPayStatusPolling(
        outTradeNo: String,
        maxAttempts: Int = 6,
        intervalMs: Long = 1500L
    ) {
        // Replaces any earlier poll, so at most one job writes poll results at a time.
        cancelPayStatusPolling()

        payStatusPollingJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isPolling = true,
                errorMessage = null,
                tipMessage = "正在确认支付结果，请稍候…"
            )

            // The CancellationException catch comes before the generic Exception catch, so a
            // cancelled poll rethrows instead of writing an error message.
            try {
                // With the defaults of 6 attempts and 1500 ms, there are at most 5 delays, about
                // 7.5 s of waiting plus request time. A paid or terminal status ends the loop
                // early.
                repeat(maxAttempts) { index ->
                    Timber.d(
                        "[VIP_PAY] query vip pay status, outTradeNo=%s, attempt=%s/%s",
                        outTradeNo,
                        index + 1,
                        maxAttempts
                    )

                    val response = apiService
                        .queryVipPayStatus(outTradeNo)
                        .unwrap()

                    Timber.d(
                        "[VIP_PAY] query vip pay status success, outTradeNo=%s, status=%s, paid=%s",
                        response.outTradeNo,
                        response.status,
                        response.paid
                    )

                    // Either the paid flag or a recognised status string is enough to treat the
                    // order as paid.
                    if (response.paid || isPaidStatus(response)) {
                        _uiState.value = _uiState.value.copy(
                            isPolling = false,
                            errorMessage = null,
                            tipMessage = "支付成功，会员状态已同步"
                        )
                        // return@launch leaves the whole coroutine, so the still-confirming tip
                        // after the loop is skipped.
                        return@launch
                    }

                    if (isClosedOrFailedStatus(response)) {
                        _uiState.value = _uiState.value.copy(
                            isPolling = false,
                            errorMessage = statusText(response),
                            tipMessage = null
                        )
                        return@launch
                    }

                    // 最后一次不再 delay
                    if (index < maxAttempts - 1) {
                        // delay can be cancelled, so cancelPayStatusPolling also ends a poll that
                        // is waiting between attempts.
                        delay(intervalMs)
                    }
                }

                // Reached only when every attempt returned a status that was neither paid nor
                // terminal.
                _uiState.value = _uiState.value.copy(
                    isPolling = false,
                    tipMessage = "支付结果确认中，请稍后点击“查询支付结果”再次确认"
                )
            } catch (e: BizException) {
                // Maps codes the same way as order creation: auth codes give the re-login text,
                // otherwise the server message or a fallback.
                Timber.e(e, "[VIP_PAY] query vip pay status biz error")

                val message = when (e.code) {
                    BizCodes.UNAUTHORIZED, BizCodes.TOKEN_INVALID, BizCodes.TOKEN_EXPIRED -> "登录已失效，请重新登录"
                    else -> e.message?.takeIf { it.isNotBlank() } ?: "查询支付状态失败"
                }

                _uiState.value = _uiState.value.copy(
                    isPolling = false,
                    errorMessage = message,
                    tipMessage = null
                )
            } catch (e: CancellationException) {
                // 轮询被取消时不覆盖当前状态
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[VIP_PAY] query vip pay status exception")

                _uiState.value = _uiState.value.copy(
                    isPolling = false,
                    errorMessage = e.message?.takeIf { it.isNotBlank() }
                        ?: "查询支付状态失败，请稍后重试",
                    tipMessage = null
                )
            }
        }
    }

    /**
     * 只认服务端明确返回的已支付状态。
     */
    private fun isPaidStatus(
        response: VipPayStatusResp
    ): Boolean {
        // Kotlin's uppercase() does not depend on the locale, so "paid", "Paid" and "PAID" all
        // match.
        val status = response.status.uppercase()

        return status == "SUCCESS" ||
                status == "PAID" ||
                status == "PAY_SUCCESS"
    }

    /**
     * 订单已关闭、取消、失败或退款等终态。
     */
    private fun isClosedOrFailedStatus(
        response: VipPayStatusResp
    ): Boolean {
        // Any status on neither list, such as one still pending, keeps the poll going until
        // attempts run out.
        val status = response.status.uppercase()

        return status == "CLOSED" ||
                status == "CANCEL" ||
                status == "CANCELLED" ||
                status == "FAIL" ||
                status == "FAILED" ||
                status == "PAY_FAIL" ||
                status == "NOTPAY_CLOSED" ||
                status == "REFUND"
    }

    private fun statusText(
        response: VipPayStatusResp
    ): String {
        // Called only for statuses accepted by isClosedOrFailedStatus. NOTPAY_CLOSED has no case
        // of its own here, so it gets the generic not-paid text.
        return when (response.status.uppercase()) {
            "CLOSED" -> "订单已关闭"
            "CANCEL", "CANCELLED" -> "你已取消支付"
            "FAIL", "FAILED", "PAY_FAIL" -> "支付失败，请稍后重试"
            "REFUND" -> "该订单已退款"
            else -> "订单未支付成功，请稍后重试"
        }
    }

    private fun cancelPayStatusPolling() {
        // Cancellation is cooperative: the job stops at its next suspension point, and its
        // CancellationException handler rethrows without touching the state.
        payStatusPollingJob?.cancel()
        payStatusPollingJob = null
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any remaining poll when the ViewModel is cleared.
        cancelPayStatusPolling()
    }
}
