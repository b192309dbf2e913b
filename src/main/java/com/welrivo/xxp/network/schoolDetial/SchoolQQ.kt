/*
 * Every field has a default, so it builds from no arguments; isMain starts false and isOfficial
 * true.
 */
package com.welrivo.xxp.network.schoolDetial

data class SchoolQQ(
    val label: String? = null,
    val groupNumber: String? = null,
    val joinUrl: String? = null,
    val qrImageUrl: String? = null,
    val isMain: Boolean = false,
    val isOfficial: Boolean = true
)
