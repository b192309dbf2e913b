package com.welrivo.xxp.network.fsx

/**
 * Holds category and batch as names rather than ids, alongside a year and score range.
 */
data class ScoreData(
    val year: String,
    val category: String,
    val batch: String,
    val minScore: Int,
    val maxScore: Int
)
