/*
 * Starts a WeChat app payment. Each pay call builds an IWXAPI for the order's appId, registers it
 * and saves that appId in private preferences. It then sends a PayReq filled from the server
 * parameters, and getLastAppId reads the saved appId back.
 */
package com.welrivo.xxp.utils.pay.wechatpay

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import com.welrivo.xxp.network.pay.wechatpay.WechatAppPayParams
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WechatPayManager(
    private val context: Context
) {
    companion object {
        private const val KEY_LAST_APP_ID = "last_app_id"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(
        "wechat_pay_prefs",
        Context.MODE_PRIVATE
    )

    /** 创建 WXAPI 并注册 AppId，同时记录 lastAppId */
    private fun createApi(appId: String): IWXAPI {
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)

        // 记录最近一次使用的 AppId
        prefs.edit()
            .putString(KEY_LAST_APP_ID, appId)
            .apply()

        return api
    }

    /** 获取最近一次使用的 AppId */
    fun getLastAppId(): String? =
        prefs.getString(KEY_LAST_APP_ID, null)

    /**
     * 调起微信支付
     */
    fun pay(params: WechatAppPayParams): Boolean {
        // The appId is saved here, before the install check, so it is stored even when pay returns
        // false.
        val api = createApi(params.appId)

        // If WeChat is missing, pay shows a toast and returns false before any request is built.
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, "未检测到微信，请先安装微信", Toast.LENGTH_SHORT).show()
            return false
        }

        val req = PayReq().apply {
            appId = params.appId
            partnerId = params.partnerId
            prepayId = params.prepayId
            packageValue = params.packageValue
            nonceStr = params.nonceStr
            timeStamp = params.timeStamp
            sign = params.sign
        }

        // 返回值仅代表「是否成功启动支付」，不代表支付完成
        return api.sendReq(req)
    }

}
