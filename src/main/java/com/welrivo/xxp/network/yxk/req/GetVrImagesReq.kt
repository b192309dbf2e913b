/*
 * Request data holding one required school code string, with no default.
 */
package com.welrivo.xxp.network.yxk.req

data class GetVrImagesReq(
    /** 学校编码 */
    val schoolCode: String
)
