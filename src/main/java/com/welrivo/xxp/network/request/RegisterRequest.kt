/*
 * Bundles phone, password and verification code; all three are required non-null strings.
 */
package com.welrivo.xxp.network.request

data class RegisterRequest(val phone: String, val password: String, val verificationCode: String)
