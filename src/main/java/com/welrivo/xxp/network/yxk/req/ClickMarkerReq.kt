package com.welrivo.xxp.network.yxk.req

/**
 * 标注点击请求
 * 用户点击 VR 标注时使用
 *
 * @property id 标注 ID
 */
data class ClickMarkerReq(
    val id: Int,
)
