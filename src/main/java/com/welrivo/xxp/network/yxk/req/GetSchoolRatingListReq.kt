package com.welrivo.xxp.network.yxk.req

/**
 * Page number and page size have no defaults and no range check here.
 */
data class GetSchoolRatingListReq(
    /** 学校 ID */
    val schoolId: Int,
    /** 页码 */
    val pageNo: Int,
    /** 每页条数 */
    val pageSize: Int
)
