package com.welrivo.xxp.network.zyxq

import com.google.gson.annotations.SerializedName

/**
 *
 *
 * 功能： 兴趣测试结果实体
 *
 */


data class InterestResult(

    @SerializedName("userId")
    val userId: Int,

    @SerializedName("rscore")
    val rScore: Int,   // 实际型

    @SerializedName("iscore")
    val iScore: Int,   // 研究型

    @SerializedName("ascore")
    val aScore: Int,   // 艺术型

    @SerializedName("sscore")
    val sScore: Int,   // 社会型

    @SerializedName("escore")
    val eScore: Int,   // 企业型

    @SerializedName("cscore")
    val cScore: Int,   // 常规型

    @SerializedName("topType")
    val topType: String, // 职业倾向：R/I/A/S/E/C

    @SerializedName("completed")
    val completed: Boolean  // 是否已完成测试

)
