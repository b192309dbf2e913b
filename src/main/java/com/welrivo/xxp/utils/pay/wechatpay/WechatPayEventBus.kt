/*
 * A process-wide relay: any code can post a WeChat Pay result with trySend, and current collectors
 * of events receive it.
 */
package com.welrivo.xxp.utils.pay.wechatpay

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 微信支付事件总线
 */
object WechatPayEventBus {

    /**
     * With no replay, a result reaches only active collectors; the single buffer slot lets tryEmit
     * succeed without suspending.
     */
    private val _events = MutableSharedFlow<WechatPayResult>(
        replay = 0,
        extraBufferCapacity = 1
    )

    val events: SharedFlow<WechatPayResult> = _events.asSharedFlow()

    fun trySend(result: WechatPayResult) {
        _events.tryEmit(result)
    }
}
