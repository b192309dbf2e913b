/*
 * Holds one major category's code, name and nature, all required non-null strings.
 */
package com.welrivo.xxp.network.zyk

data class MajorCategory(
    val categoryCode: String,
    val categoryName: String,
    val categoryNature: String
)
