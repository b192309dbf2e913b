/*
 * Immutable record linking school, category and batch ids for one year to score and rank bounds.
 */
package com.welrivo.xxp.network.fsx

data class ScoreAdmissionScore(
    val id: Int,
    val schoolId: Int,
    val year: String,
    val categoryId: Int,
    val batchId: Int,
    val minScore: Int,
    val maxScore: Int,
    val minRank: Int,
    val maxRank: Int
)
