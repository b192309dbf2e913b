/*
 * Holds one user's profile as a plain data class; only id, name and phone are non-null, and every
 * other field is a nullable String.
 */
package com.welrivo.xxp.network.reponse

/**
 * Flags and times such as enable, vip and vipExpirationTime are kept as raw strings, so callers
 * must parse or compare them themselves.
 */
data class UserProfileResponse(
    val id: Long,
    val avatar: String?,
    val name: String,
    val phone: String,
    val email: String?,
    val registerTime: String?,
    val registerIp: String?,
    val lastLoginTime: String?,
    val lastLoginIp: String?,
    val note: String?,
    val year: String?,
    val sex: String?,
    val region: String?,
    val userType: String?,
    val openid: String?,
    val enable: String?,
    val vip: String?,
    val vipType: String?,
    val vipExpirationTime: String?,
    val vipKey: String?,
)
