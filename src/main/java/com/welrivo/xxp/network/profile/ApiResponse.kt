/*
 * Pairs a success flag with message text, carrying no other payload.
 */
package com.welrivo.xxp.network.profile

data class ApiResponse(
    val success: Boolean,
    val message: String
)
