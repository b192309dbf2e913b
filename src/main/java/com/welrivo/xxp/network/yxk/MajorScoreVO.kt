/*
 * Holds a major's min, average and max score, each nullable.
 */
package com.welrivo.xxp.network.yxk

data class MajorScoreVO(
    val majorName: String,
    val minScore: Int?,
    val averageScore: Int?,
    val maxScore: Int?
)
