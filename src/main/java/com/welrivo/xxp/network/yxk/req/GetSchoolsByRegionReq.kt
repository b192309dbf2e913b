/*
 * Request data holding one required region name string, with no default.
 */
package com.welrivo.xxp.network.yxk.req

data class GetSchoolsByRegionReq(
    /** 城市/地区名 */
    val region: String
)
