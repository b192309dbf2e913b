/*
 * Registration UI states: idle, loading, or done with a success or error message.
 */
package com.welrivo.xxp.auth.viewmodel

sealed class RegisterState {
    object Idle : RegisterState()
    object Loading : RegisterState()
    data class Success(val message: String) : RegisterState()
    data class Error(val message: String) : RegisterState()
}
