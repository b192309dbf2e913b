package com.welrivo.xxp.network.yxk

/**
 * 年度内各批次同一志愿等级的最低分
 */
data class YearlyScoreVO(
    val year: Int,
    val items: MutableList<ScoreCategoryBatchVO>,
)
