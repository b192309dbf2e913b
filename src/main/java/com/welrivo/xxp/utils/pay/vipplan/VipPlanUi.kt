package com.welrivo.xxp.utils.pay.vipplan

/**
 * UI 展示用的套餐模型
 */
data class VipPlanUi(
    val code: String,
    val title: String,
    val priceFen: Int,          // 价格（分）
    val durationText: String,
    val desc: String            // 描述
)
