/*
 * The request body and the reply for the token refresh call. The reply carries a new access token
 * together with a refresh token.
 */
package com.welrivo.xxp.network.auth

data class RefreshTokenRequest(val refreshToken: String)

data class RefreshTokenResponse(val accessToken: String, val refreshToken: String)
