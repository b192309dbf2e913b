/*
 * Holds one major's fields as an immutable data class with value equality.
 */
package com.welrivo.xxp.network.zyk

/**
 * Only majorId, majorCode and majorName are non-null; callers must handle null in every other
 * field.
 */
data class MajorListDTO(
    val majorId: Int,
    val majorCode: String,
    val majorName: String,
    val majorNote: String?,
    val majorGradation: String?,
    val majorYear: String?,
    val majorScore: String?,
    val tuitionFee: String?,
    val employmentRate: String?,
    val majorCategoryId: Int?,
    val majorCategoryName: String?,
    val majorCategory: String?,
    val degreeType: String?,
    val majorCategoryCode: String?,
    val secondCode: String?,
    val secondName: String?,
)
