/*
 * Carries five Double averages, one per rating category, and a count.
 */
package com.welrivo.xxp.network.yxk

data class RatingSummary(
    val avgTeaching: Double,
    val avgAccommodation: Double,
    val avgDining: Double,
    val avgEnvironment: Double,
    val avgGenderRatio: Double,
    val count: Int
)
