/*
 * Carries one major's detail fields as an immutable data class, whose generated equals and copy
 * compare and duplicate all declared fields together.
 */
package com.welrivo.xxp.network.zyk

/**
 * Only majorId, majorCode and majorName are non-null; score, fee and rate values are nullable
 * Strings, not numbers.
 */
data class MajorDetailDTO(
    val majorId: Int,
    val majorCode: String,
    val majorName: String,
    val majorNote: String?,
    val majorDescription: String?,
    val majorGradation: String?,
    val majorYear: String?,
    val majorScore: String?,
    val tuitionFee: String?,
    val employmentRate: String?,
    val languageRequirement: String?,
    val employmentDirection: String?,
    val mainCourses: String?,
    val majorCategoryId: Int?,
    val majorCategoryName: String?,
    val majorCategory: String?,
    val degreeType: String?,
    val subjectGuide: String?,
    val trainingObjectives: String?,
    val trainingRequirements: String?,
    val topInstitutions: String?,
    val majorCategoryCode: String?,
    val secondCode: String?,
    val secondName: String?
)
