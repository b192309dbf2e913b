/*
 * Groups gradation, year and category choices; each list defaults to empty, never null.
 */
package com.welrivo.xxp.network.zyk

data class MajorFilterOptionsDTO(
    val gradations: List<String> = emptyList(),
    val years: List<String> = emptyList(),
    val categories: List<MajorCategoryOptionDTO> = emptyList()
)
