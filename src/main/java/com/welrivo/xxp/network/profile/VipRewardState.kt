/*
 * Models four states, of which only Error carries data: a message string.
 */
package com.welrivo.xxp.network.profile

sealed class VipRewardState {
    object Idle : VipRewardState()
    object Loading : VipRewardState()
    object Success : VipRewardState()
    data class Error(val message: String) : VipRewardState()
}
