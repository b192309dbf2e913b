/*
 * Immutable record of a labelled phone number with a flag for whether it is main.
 */
package com.welrivo.xxp.network.schoolDetial

data class SchoolTel(
    val label: String,
    val tel: String,
    val isMain: Boolean
)
