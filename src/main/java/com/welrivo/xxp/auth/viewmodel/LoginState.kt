/*
 * Models a login attempt as one of four states: Idle, Loading, Success carrying the LoginResponse,
 * or Error with display text.
 */
package com.welrivo.xxp.auth.viewmodel

import com.welrivo.xxp.network.reponse.LoginResponse

// 表示登录操作的中间状态或结果
sealed class LoginState {
    object Idle : LoginState()
    object Loading : LoginState()
    data class Success(val userInfo: LoginResponse) : LoginState() // 登录成功时传递用户信息
    data class Error(val message: String) : LoginState()
}
