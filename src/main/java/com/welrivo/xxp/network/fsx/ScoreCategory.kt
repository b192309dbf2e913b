/*
 * Immutable category record pairing an integer id with a name and description.
 */
package com.welrivo.xxp.network.fsx

data class ScoreCategory(
    val id: Int,
    val categoryName: String,
    val description: String
)
