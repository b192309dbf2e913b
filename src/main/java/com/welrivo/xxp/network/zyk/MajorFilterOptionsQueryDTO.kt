/*
 * Holds one optional gradation for a filter-options query, which is null when omitted.
 */
package com.welrivo.xxp.network.zyk

data class MajorFilterOptionsQueryDTO(
    val majorGradation: String? = null
)
