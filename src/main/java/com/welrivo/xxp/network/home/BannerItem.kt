/*
 * Holds one banner record, with a required numeric id and image string; every other field is
 * nullable.
 */
package com.welrivo.xxp.network.home

data class BannerItem(
    val id: Int,
    val img: String,
    val url: String?,
    val type: String?,
    val user: String?,
    val ip: String?,
    val time: String?,
    val schoolName: String?,
    val schoolCode: String?,
    val note: String?,
    val schoolAvatar: String?


)
