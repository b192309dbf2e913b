/*
 * Holds the school code and planned year that identify which enrollment plan details to request.
 */
package com.welrivo.xxp.network.zyk.req

data class GetEnrollmentPlansDetailReq(

    val schoolCode: String,   // 院校代码

    val plannedYear: String   // 计划年份

)
