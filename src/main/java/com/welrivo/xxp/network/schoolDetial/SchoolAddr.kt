/*
 * Immutable record pairing a labelled address with a flag for whether it is main.
 */
package com.welrivo.xxp.network.schoolDetial

data class SchoolAddr(
    val label: String,
    val address: String,
    val isMain: Boolean
)
