/*
 * The body of the phone-and-password login call.
 */
package com.welrivo.xxp.network.request

data class LoginRequest(
    val phone: String,
    val password: String
)
