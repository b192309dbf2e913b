package com.welrivo.xxp.utils.onetouchlogin

// ===== 通用状态模型 =====
data class JVerificationState(
    val initSuccess: Boolean = false,
    val isPreLoginRunning: Boolean = false,
    val verifyEnable: Boolean = false,
    val smsEnable: Boolean = false,
    val validCache: Boolean = false,
    val operatorType: String? = null,
    val lastCode: Int? = null,
    val lastMsg: String? = null
)
