package com.welrivo.xxp.network.yxk.req

/**
 * 标注删除请求
 *
 * @property id 标注 ID
 */
data class DeleteMarkerReq(
    val id: Int,
)
