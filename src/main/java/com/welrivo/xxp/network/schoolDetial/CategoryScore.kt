/*
 * Immutable record of one category's highest and lowest score; either rank may be null.
 */
package com.welrivo.xxp.network.schoolDetial

data class CategoryScore(
    val categoryName: String,
    val maxScore: Int,
    val maxRank: Int?,
    val minScore: Int,
    val minRank: Int?
)
