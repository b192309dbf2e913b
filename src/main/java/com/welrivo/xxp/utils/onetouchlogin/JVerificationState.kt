package com.welrivo.xxp.utils.onetouchlogin

// ===== 通用状态模型 =====
data class JVerificationState(
    val isInitialized: Boolean = false,
    val isPreLoginRunning: Boolean = false,
    val isVerifyEnabled: Boolean = false,
    val isSmsEnabled: Boolean = false,
    val isCacheValid: Boolean = false,
    val operatorType: String? = null,
    val lastCode: Int? = null,
    val lastMessage: String? = null
)
