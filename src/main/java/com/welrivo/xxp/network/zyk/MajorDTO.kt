/*
 * Carries one major's record. Only majorId, majorCode and majorName are required; every other
 * field is nullable with no default, so each caller must pass all of them explicitly.
 */
package com.welrivo.xxp.network.zyk

/**
 * Score, tuition fee and employment rate are held as strings, so any arithmetic on them needs
 * parsing first.
 */
data class MajorDTO(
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
    val majorCategory: String?,
    val degreeType: String?,
    val subjectGuide: String?,
    val trainingObjectives: String?,
    val trainingRequirements: String?,
    val topInstitutions: String?,
    val majorCategoryCode: String?,
    val secondCode: String?,
    val secondName: String?,
)
