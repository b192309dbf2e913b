package com.welrivo.xxp.network.pay

import com.welrivo.xxp.network.pay.wechatpay.WechatAppPayParams

/**
 * VIP 页面 UI 状态
 */
data class MakeVipUiState(
    // 当前选中的会员套餐编码，默认 month
    val selectedPlanCode: String = "month",

    // 用户是否已同意协议
    val agreed: Boolean = false,

    // 是否正在创建订单
    val isLoading: Boolean = false,

    // 是否正在查询支付结果
    val isPolling: Boolean = false,

    // 当前选中的支付方式
    val payMethod: PayMethod = PayMethod.ALIPAY,

    // 创建订单成功后返回的订单号
    val orderNo: String? = null,

    // 创建支付宝订单成功后返回的订单串 orderStr
    val orderStr: String? = null,

    // 创建微信订单成功后返回给微信 SDK 使用的参数
    val wechatPayParams: WechatAppPayParams? = null,

    // 页面错误提示
    val errorMessage: String? = null,

    // 页面提示
    val tipMessage: String? = null
)
