/*
 * Describes a profile change keyed by a required numeric ID, with every other field optional.
 */
package com.welrivo.xxp.network.user.req

/**
 * Each optional field defaults to null, so a caller may give only the ID plus any subset of
 * fields; year and sex are free-form strings.
 */
data class UpdateProfileReq(
    /**
     * 用户ID
     */
    val id: Long,

    /**
     * 用户昵称
     */
    val name: String? = null,

    /**
     * 用户邮箱
     */
    val email: String? = null,

    /**
     * 用户简介
     */
    val note: String? = null,

    /**
     * 用户年份
     */
    val year: String? = null,

    /**
     * 用户性别
     */
    val sex: String? = null,

    /**
     * 用户地区
     */
    val region: String? = null,

    )
