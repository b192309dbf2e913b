/*
 * Wraps a single avatar URL as a non-null string field.
 */
package com.welrivo.xxp.network.profile

data class AvatarDTO(
    val avatarUrl: String
)
