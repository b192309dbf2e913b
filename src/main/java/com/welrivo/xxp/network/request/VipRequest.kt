package com.welrivo.xxp.network.request

/**
 * Every field is required; autoRenewing, orderId and tierCode are plain strings with no format checks.
 */
data class VipRequest(
    val userId: Long,
    val autoRenewing: String,
    val orderId: String,
    val tierCode: String
)
