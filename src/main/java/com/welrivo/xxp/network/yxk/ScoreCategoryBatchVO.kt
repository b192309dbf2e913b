package com.welrivo.xxp.network.yxk

/** 大类-批次 分层响应 */
data class ScoreCategoryBatchVO(
    val categoryId: Int,
    val categoryName: String,
    val batchId: Int,
    val batchName: String,
    val groups: List<GroupScoreVO>
)
