package com.welrivo.xxp.network.yxk.req

/**
 * VR图片请求参数
 * @property vrImgId VR图片ID
 */
data class GetMarkersReq(
    val vrImgId: Int,
)
