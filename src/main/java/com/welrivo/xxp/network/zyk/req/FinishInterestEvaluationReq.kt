package com.welrivo.xxp.network.zyk.req

import com.google.gson.annotations.SerializedName

/**
 * 功能：完成兴趣评估请求参数
 *
 */


data class FinishInterestEvaluationReq(
    @SerializedName("user_id")
    val userId: Int
)
