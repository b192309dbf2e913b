/*
 * Holds one year's category scores for one batch.
 */
package com.welrivo.xxp.network.schoolDetial

/**
 * 历年批次分数（按年份和批次分组）
 */
data class YearlyBatchScores(
    val year: String,
    val batchName: String,
    val categories: List<CategoryScore>
) {
    /**
     * Non-numeric years map to 0.
     */
    fun numericYear(): Int = year.toIntOrNull() ?: 0
}
