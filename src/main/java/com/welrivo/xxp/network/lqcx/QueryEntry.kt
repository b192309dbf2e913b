/*
 * Immutable query link record tied to a province through provinceId.
 */
package com.welrivo.xxp.network.lqcx

data class QueryEntry(
    val id: Int,
    val provinceId: Int,
    val type: String,
    val name: String,
    val url: String,
    val remark: String?
)
