/*
 * Carries one user's rating: five Int category scores, image strings, a creation-time string; only
 * avatar is nullable.
 */
package com.welrivo.xxp.network.yxk

data class SchoolRatingDTO(
    val ratingId: Int,
    val userId: Int,
    val userName: String,
    val avatar: String?,
    val teachingRating: Int,
    val accommodationRating: Int,
    val diningRating: Int,
    val environmentRating: Int,
    val genderRatioRating: Int,
    val images: List<String>,
    val createdAt: String
)
