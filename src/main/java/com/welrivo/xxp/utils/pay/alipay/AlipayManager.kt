/*
 * Launches Alipay for a server-built order string on the IO dispatcher and turns the SDK's result
 * map into an AlipayResult.
 */
package com.welrivo.xxp.utils.pay.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.welrivo.xxp.network.pay.alipay.AlipayResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlipayManager(
    private val activity: Activity
) {

    /**
     * 调起支付宝支付
     * orderStr: 服务器返回的完整 orderInfo 字符串
     */
    suspend fun pay(orderStr: String): AlipayResult = withContext(Dispatchers.IO) {
        val payTask = PayTask(activity)
        // payV2 blocks until the Alipay flow ends, and true shows its loading dialog; keys absent
        // from the map become empty strings.
        val map = payTask.payV2(orderStr, true)
        AlipayResult(
            resultStatus = map["resultStatus"].orEmpty(),
            result = map["result"].orEmpty(),
            memo = map["memo"].orEmpty()
        )
    }
}
