/*
 * Activity that the WeChat SDK opens with a payment result. It builds an IWXAPI with the app id
 * saved when payment started and lets it parse the incoming intent. Through onResp, the pay
 * response is mapped to a WechatPayResult and sent on WechatPayEventBus, and then the activity
 * finishes.
 */
package com.welrivo.xxp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welrivo.xxp.utils.pay.wechatpay.WechatPayEventBus
import com.welrivo.xxp.utils.pay.wechatpay.WechatPayManager
import com.welrivo.xxp.utils.pay.wechatpay.WechatPayResult

/**
 * 微信支付结果回调页（微信 SDK 约定的 <包名>.wxapi.WXPayEntryActivity），
 * 把支付结果转发给 WechatPayEventBus 后立即关闭。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 使用发起支付时记录的 AppId
        api = WXAPIFactory.createWXAPI(this, WechatPayManager(this).getLastAppId())
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() current when the activity is reused; handleIntent then
        // parses the new intent.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // Only pay responses are forwarded; any other response type just closes the activity.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // trySend does not suspend, which suits this ordinary callback.
            WechatPayEventBus.trySend(
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> WechatPayResult.Success
                    BaseResp.ErrCode.ERR_USER_CANCEL -> WechatPayResult.Cancel
                    else -> WechatPayResult.Fail(resp.errCode, resp.errStr.orEmpty())
                }
            )
        }
        // Runs for every response, so the activity never stays on screen.
        finish()
    }
}
