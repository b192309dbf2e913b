/*
 * Request data holding one required school ID, with no default value.
 */
package com.welrivo.xxp.network.yxk.req

data class GetSchoolRatingSummaryReq(
    /** 学校 ID */
    val schoolId: Int
)
