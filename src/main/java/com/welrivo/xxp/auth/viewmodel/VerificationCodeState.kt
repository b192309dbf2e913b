/*
 * UI states for sending a verification code: Idle, Loading, and Success or Error, each carrying a
 * display message.
 */
package com.welrivo.xxp.auth.viewmodel

sealed class VerificationCodeState {
    object Idle : VerificationCodeState()
    object Loading : VerificationCodeState()
    data class Success(val message: String) : VerificationCodeState()
    data class Error(val message: String) : VerificationCodeState()
}
