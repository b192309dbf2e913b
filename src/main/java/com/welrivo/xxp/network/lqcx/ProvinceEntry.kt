/*
 * Immutable province record with optional exam office details, four optional query URLs and a
 * remark; equality is by value.
 */
package com.welrivo.xxp.network.lqcx

data class ProvinceEntry(
    val id: Int,
    val name: String,
    val examOfficeName: String?,
    val examOfficeUrl: String?,
    val examQueryUrlGeneral: String?,
    val examQueryUrlUndergrad: String?,
    val examQueryUrlAdult: String?,
    val examQueryUrlVocational: String?,
    val remark: String?
)
