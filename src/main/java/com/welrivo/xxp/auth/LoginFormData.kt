/*
 * Bundles the login form's phone, password and agreement flag into one value.
 */
package com.welrivo.xxp.auth

data class LoginFormData(
    val phone: String,
    val password: String,
    val agreed: Boolean
)
