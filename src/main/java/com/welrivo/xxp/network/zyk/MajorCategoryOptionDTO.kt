/*
 * Major category option with an id; every field is nullable and defaults to null, so any subset
 * may be given.
 */
package com.welrivo.xxp.network.zyk

data class MajorCategoryOptionDTO(
    val categoryId: Long? = null,
    val categoryCode: String? = null,
    val categoryName: String? = null,
    val categoryNature: String? = null
)
