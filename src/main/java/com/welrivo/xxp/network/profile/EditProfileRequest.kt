package com.welrivo.xxp.network.profile

/* ---------------- 请求 ---------------- */

data class EditProfileRequest(
    val userId: Long,
    val name: String? = null,
    val email: String? = null,
    val note: String? = null,
    val year: String? = null,
    val sex: String? = null,
    val region: String? = null
)
