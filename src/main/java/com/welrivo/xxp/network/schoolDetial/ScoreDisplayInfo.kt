package com.welrivo.xxp.network.schoolDetial

import com.welrivo.xxp.network.fsx.ScoreAdmissionScore

/**
 * 用于UI显示的分数信息
 */
data class ScoreDisplayInfo(
    val scoreData: ScoreAdmissionScore,
    val schoolName: String,
    val categoryName: String,
    val batchName: String
)
