/*
 * Routes each WeChat Pay client result to the matching MakeVipViewModel callback, forwarding the
 * code and message only for failures. Because it is a suspending function type, it can be passed
 * wherever a suspend (WechatPayResult) -> Unit handler is expected.
 */
package com.welrivo.xxp.ui.profile

import com.welrivo.xxp.utils.pay.wechatpay.WechatPayResult
import com.welrivo.xxp.viewmodel.profile.MakeVipViewModel

class MakeVipPayResultHandler(
    private val viewModel: MakeVipViewModel
) : suspend (WechatPayResult) -> Unit {

    override suspend fun invoke(result: WechatPayResult) {
        when (result) {
            is WechatPayResult.Success ->
                viewModel.onWechatPaySuccessFromClient()
            is WechatPayResult.Cancel ->
                viewModel.onWechatPayCancelFromClient()
            is WechatPayResult.Fail ->
                viewModel.onWechatPayFailFromClient(result.code, result.message)
        }
    }
}
