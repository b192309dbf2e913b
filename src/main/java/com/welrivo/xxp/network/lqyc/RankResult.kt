/*
 * Holds one year's rank for a score; totalAboveMinScore and percentile may be null.
 */
package com.welrivo.xxp.network.lqyc

data class RankResult(
    val year: Int,
    val score: Int,
    val rank: Int,
    val sameScoreCount: Int,
    val totalAboveMinScore: Int?,
    val percentile: Double?
)
